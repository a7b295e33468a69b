/*
 * Full-screen gallery that joins the intent's main image and image array into one list. The pager
 * opens at the image named by a third extra.
 */
package com.syvinix.civitas.detallepuntosinteres;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.syvinix.civitascanovelles.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImageGallery extends AppCompatActivity {

    private ZoomableViewPager viewPager;
    private FullScreenImagePagerAdapter adapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.image_gallery);
        List<String> fullList = new ArrayList<>();
        int startingIndex;
        String mainImage = getIntent().getStringExtra("mainImageVP");

        // With main image "a", array ["b","c"] and current image "c", the list is [a, b, c] and
        // the pager starts at index 2. An empty main image leaves only the array. indexOf takes
        // the first match, so a repeated image opens at its first position.
        if(!mainImage.isEmpty()){
            fullList.add(0, mainImage);
            fullList.addAll(1, Arrays.asList(getIntent().getStringArrayExtra("dataImagesVP")));
        }
        else{
            fullList.addAll(Arrays.asList(getIntent().getStringArrayExtra("dataImagesVP")));
        }

        startingIndex = (fullList.indexOf(getIntent().getStringExtra("actualImageVP")));

        adapter = new FullScreenImagePagerAdapter(this, fullList);
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(startingIndex);
    }
}
