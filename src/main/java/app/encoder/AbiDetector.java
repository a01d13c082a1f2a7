/*
 * Returns the device's primary ABI when it is one of five known ARM or x86 names, and null for any
 * other.
 */
package app.encoder;

import android.os.Build;

public class AbiDetector {


    public String detectAbi() {
        String abi;

        // From API 21, SUPPORTED_ABIS lists ABIs in order of preference; older releases expose
        // only CPU_ABI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abi = Build.SUPPORTED_ABIS[0];
        } else {
            abi = Build.CPU_ABI;
        }

        switch (abi) {
            case "armeabi-v7a":
                return "armeabi-v7a";
            case "arm64-v8a":
                return "arm64-v8a";
            case "armeabi":
                return "armeabi";
            case "x86":
                return "x86";
            case "x86_64":
                return "x86_64";
            default:
                return null;

        }

    }
}
