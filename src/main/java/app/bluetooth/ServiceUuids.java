/*
 * Holds fixed service UUIDs. getCurrentServiceUuid returns the one BleDevice matches against
 * discovered GATT services.
 */
package app.bluetooth;

import java.util.UUID;

public class ServiceUuids {
    public static final UUID serialPortUuid = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");

    static {
        UUID.fromString("fa87c0d0-afac-11de-8a39-0800200c9a66");
        UUID.fromString("8ce255c0-200a-11e0-ac64-0800200c9a66");
    }

    public final static UUID bleServiceUuid = UUID.fromString("0000ae00-0000-1000-8000-00805f9b34fb");

    /**
     * Private, and no code in this class reassigns it, so getCurrentServiceUuid always returns
     * bleServiceUuid.
     */
    private static UUID currentServiceUuid = bleServiceUuid;

    public static UUID getCurrentServiceUuid() {

        return currentServiceUuid;
    }
}
