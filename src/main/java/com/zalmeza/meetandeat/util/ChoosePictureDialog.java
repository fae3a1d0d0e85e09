/*
 * Screen that takes a picture from the camera or the gallery and saves it as profile_pic.jpg in
 * the app's files folder. Each button starts an outside activity with its own request code.
 * onActivityResult writes the result, records the path in DATA and finishes. A cancel or an empty
 * result leaves the screen open with DATA untouched, and any error shows a toast instead.
 */
package com.zalmeza.meetandeat.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.zalmeza.meetandeat.BaseActivity;
import com.zalmeza.meetandeat.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a picture with the camera or chooses one from the gallery, saves it to a file and
 * leaves its path in DATA.imagePath for the screen that opened this one.
 */
public class ChoosePictureDialog extends BaseActivity {
    /**
     * Request codes that tell onActivityResult which button started the result.
     */
    private static final int CAMERA = 1, GALLERY = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_choose_picture);
        findViewById(R.id.btn_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA);
            }
        });
        findViewById(R.id.btn_gallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), GALLERY);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        // The same file name is used every time, so a new picture overwrites the last one.
        File file = new File(getFilesDir(), "profile_pic.jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            // The camera, started with no output file, returns only a small bitmap under the
            // "data" extra. It is written here as JPEG at quality 90.
            if (requestCode == CAMERA) {
                ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                    byte[] buffer = new byte[8192];
                    // Copies in 8192-byte chunks until read returns -1 at the end of the stream.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
            // Set only after the write has finished, so an error never records a path.
            DATA.imagePath = file.getAbsolutePath();
            DATA.isImageCaptured = true;
            finish();
        } catch (Exception e) {
            customSnakeBar.showToast("Could not keep that picture");
        }
    }
}
