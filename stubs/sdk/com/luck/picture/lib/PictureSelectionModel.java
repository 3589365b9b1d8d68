// Stand-in for PictureSelector's options: the media kind and selection mode shape the system picker's intent;
// the other options are kept as given, under their setter's name.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

import java.util.HashMap;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int selectionMode = 1;
    private final HashMap<String, Object> options = new HashMap<>();

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    private PictureSelectionModel keep(String name, Object value) {
        options.put(name, value);
        return this;
    }

    /** Theme style. */
    public PictureSelectionModel a(int themeId) {
        return keep("theme", themeId);
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel b(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Most files to pick. */
    public PictureSelectionModel c(int maxSelectNum) {
        return keep("maxSelectNum", maxSelectNum);
    }

    public PictureSelectionModel d(int value) {
        return keep("d", value);
    }

    public PictureSelectionModel e(int value) {
        return keep("e", value);
    }

    public PictureSelectionModel f(int value) {
        return keep("f", value);
    }

    public PictureSelectionModel a(String value) {
        return keep("suffix", value);
    }

    public PictureSelectionModel a(int x, int y) {
        return keep("aspectRatio", x + ":" + y);
    }

    public PictureSelectionModel a(boolean on) { return keep("a", on); }
    public PictureSelectionModel b(boolean on) { return keep("b", on); }
    public PictureSelectionModel c(boolean on) { return keep("c", on); }
    public PictureSelectionModel d(boolean on) { return keep("d", on); }
    public PictureSelectionModel e(boolean on) { return keep("e", on); }
    public PictureSelectionModel f(boolean on) { return keep("f", on); }
    public PictureSelectionModel g(boolean on) { return keep("g", on); }
    public PictureSelectionModel h(boolean on) { return keep("h", on); }
    public PictureSelectionModel i(boolean on) { return keep("i", on); }
    public PictureSelectionModel j(boolean on) { return keep("j", on); }
    public PictureSelectionModel k(boolean on) { return keep("k", on); }
    public PictureSelectionModel l(boolean on) { return keep("l", on); }
    public PictureSelectionModel m(boolean on) { return keep("m", on); }
    public PictureSelectionModel n(boolean on) { return keep("n", on); }
    public PictureSelectionModel o(boolean on) { return keep("o", on); }
    public PictureSelectionModel p(boolean on) { return keep("p", on); }
    public PictureSelectionModel q(boolean on) { return keep("q", on); }

    /** Opens the system's picker; its answer comes to the activity's onActivityResult under requestCode. */
    public void g(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2);
        activity.startActivityForResult(intent, requestCode);
    }
}
