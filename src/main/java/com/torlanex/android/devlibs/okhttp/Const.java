/*
 * Static list shared by every PostBuilder; postImags appends path-to-filename maps.
 */
package com.torlanex.android.devlibs.okhttp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Const {
    public static List<HashMap<String,String>> hashMapList = new ArrayList<>();
}
