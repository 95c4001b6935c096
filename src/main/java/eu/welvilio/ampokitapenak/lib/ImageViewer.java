/*
 * Shows one image, given by a "url" string extra, in a zoomable gesture view, with the URL also
 * used as the title and the source caption.
 */
package eu.welvilio.ampokitapenak.lib;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.polites.android.GestureImageView;
import com.squareup.picasso.Picasso;

import eu.welvilio.ampokitapenak.R;

import java.util.Date;

/**
 * The date caption shows the time the screen opened, not a date stored with the image; Picasso
 * loads the URL into the view asynchronously after onCreate returns.
 */
public class ImageViewer extends ActionBarActivity{    @InjectView(R.id.image) GestureImageView imageView;    @InjectView(R.id.date) TextView date;    @InjectView(R.id.source) TextView source;    @Override    public void onCreate(Bundle instanceState) {        super.onCreate(instanceState);        setContentView(R.layout.image_viewer);        ButterKnife.inject(this);        String url = getIntent().getStringExtra("url");        setTitle(url);        Picasso.with(this).load(url).into(imageView);        date.setText(new Date().toString());        source.setText(url);    }}
