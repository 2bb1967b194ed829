/*
 * Runtime-retained annotation for types that lists the device vendors a type is limited to.
 * Because it holds an array, it can name several vendors at once.
 */
package net.quaritor.mobicontrol.module;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import net.quaritor.mobicontrol.device.DeviceVendor;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface VendorRestriction {
    DeviceVendor[] value();
}
