// Stand-in for PictureSelector's options: the media kind and selection mode shape the system picker's intent;
// the other options have no part in it, so their setters only return the model.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureMimeType;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private int selectionMode = 1;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
        this.mimeType = mimeType;
    }

    /** Theme style. */
    public PictureSelectionModel a(int themeId) {
        return this;
    }

    /** 1 single, 2 multiple. */
    public PictureSelectionModel b(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    /** Most files to pick. */
    public PictureSelectionModel c(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel d(int value) {
        return this;
    }

    public PictureSelectionModel e(int value) {
        return this;
    }

    public PictureSelectionModel f(int value) {
        return this;
    }

    public PictureSelectionModel a(String value) {
        return this;
    }

    public PictureSelectionModel a(int x, int y) {
        return this;
    }

    public PictureSelectionModel a(boolean on) { return this; }
    public PictureSelectionModel b(boolean on) { return this; }
    public PictureSelectionModel c(boolean on) { return this; }
    public PictureSelectionModel d(boolean on) { return this; }
    public PictureSelectionModel e(boolean on) { return this; }
    public PictureSelectionModel f(boolean on) { return this; }
    public PictureSelectionModel g(boolean on) { return this; }
    public PictureSelectionModel h(boolean on) { return this; }
    public PictureSelectionModel i(boolean on) { return this; }
    public PictureSelectionModel j(boolean on) { return this; }
    public PictureSelectionModel k(boolean on) { return this; }
    public PictureSelectionModel l(boolean on) { return this; }
    public PictureSelectionModel m(boolean on) { return this; }
    public PictureSelectionModel n(boolean on) { return this; }
    public PictureSelectionModel o(boolean on) { return this; }
    public PictureSelectionModel p(boolean on) { return this; }
    public PictureSelectionModel q(boolean on) { return this; }

    /** Opens the system's picker; its answer comes to the activity's onActivityResult under requestCode. */
    public void g(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType == PictureMimeType.ofVideo() ? "video/*" : "image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, selectionMode == 2);
        activity.startActivityForResult(intent, requestCode);
    }
}
