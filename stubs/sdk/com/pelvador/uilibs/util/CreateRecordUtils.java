// Stand-in for the pelvador UI library: turns a finished live into a playback record (no service: only logged).
package com.pelvador.uilibs.util;

import android.util.Log;

public class CreateRecordUtils {

    public static void createRecord(String recordId) {
        Log.i("CreateRecordUtils", "no streaming service: record " + recordId + " not created");
    }
}
