package com.app.pooligos.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.app.pooligos.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picture at "imgpath" to its centred square, saves it in the app's cache and returns its file:// path
 * as "imgpath".
 */
public class CropActivity extends AppCompatActivity implements View.OnClickListener {

    private Bitmap square;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        setTitle("Crop picture");

        ImageView imgCrop = (ImageView) findViewById(R.id.imgCrop);
        Button btnCrop = (Button) findViewById(R.id.btnCrop);
        Button btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCrop.setOnClickListener(this);
        btnCancel.setOnClickListener(this);

        Bitmap picture = BitmapFactory.decodeFile(getIntent().getStringExtra("imgpath"));
        if (picture == null) {
            Toast.makeText(this, "The picture could not be opened", Toast.LENGTH_LONG).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int size = Math.min(picture.getWidth(), picture.getHeight());
        square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2, (picture.getHeight() - size) / 2, size, size);
        imgCrop.setImageBitmap(square);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnCrop:
                File file = new File(getCacheDir(), "crop_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    square.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "The picture could not be saved", Toast.LENGTH_LONG).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putExtra("imgpath", "file://" + file.getAbsolutePath()));
                finish();
                break;
            case R.id.btnCancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
