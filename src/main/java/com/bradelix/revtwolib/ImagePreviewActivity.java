package com.bradelix.revtwolib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows the chat image whose URL is the "IMAGE" extra, filling the screen.
 */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);

        ImageView imageView = findViewById(R.id.preview_image);
        Glide.with(this).load(getIntent().getStringExtra("IMAGE")).into(imageView);
    }
}
