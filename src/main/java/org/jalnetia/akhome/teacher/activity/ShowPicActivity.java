/*
 * Shows a list of image paths in a swipeable gallery, with a title giving the 1-based position
 * over the current total. The intent extras "paths", "index" and "requestType" set the list, the
 * start item and the mode. In mode 0, local-file images are shown, the finish button and delete
 * bar are visible, and the edited list is returned as the result. Any other mode shows images
 * through the URL adapter without those controls. Deletions change the shared paths list in place
 * and rebuild the adapter over it, and onItemSelected keeps the title in step.
 */
package org.jalnetia.akhome.teacher.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;

import org.jalnetia.akhome.teacher.adapter.ShowPictureAdapter;
import org.jalnetia.akhome.teacher.adapter.ShowUrlPictureAdapter;
import org.jalnetia.akhome.teacher.view.MyGallery;

@SuppressLint("HandlerLeak")
public class ShowPicActivity extends MyActivity implements AdapterView.OnItemSelectedListener {

	private ArrayList<String> paths;
	private TextView topLeft;
	private TextView topRight;
	private TextView title;
	private MyGallery gallery;
	private int index;
	private ImageButton del;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.show_pic);

		// paths must be non-null, because its size() is read right below and in every handler.
		paths = getIntent().getStringArrayListExtra("paths");
		index = getIntent().getIntExtra("index", 0);
		int requestType = getIntent().getExtras().getInt("requestType", 0);

		topLeft = (TextView) findViewById(R.id.topbar_left_text);
		topLeft.setText(getResources().getString(R.string.cancel));
		title = (TextView) findViewById(R.id.title);
		topRight = (TextView) findViewById(R.id.topbar_right_text);
		topRight.setText(getResources().getString(R.string.finish));
		gallery = (MyGallery) findViewById(R.id.gallery);
		del = (ImageButton) findViewById(R.id.del);

		// index is 0-based, so the title adds one: with index 0 and 3 paths it shows "1/3".
		title.setText((index + 1) + "/" + paths.size());
		title.setVisibility(View.VISIBLE);

		topLeft.setVisibility(View.VISIBLE);
		topLeft.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}});
		// requestType 0: editable selection, returns the remaining paths
		if (requestType == 0) {
			topRight.setVisibility(View.VISIBLE);
			findViewById(R.id.bottom_l).setVisibility(View.VISIBLE);
			topRight.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// This returns the same list the delete handler has been shrinking, so the
					// caller gets only the paths the user kept.
					intent.putExtra("paths", paths);
					setResult(Activity.RESULT_OK,intent);
					finish();
				}});
		}
		del.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (paths.size() > 0) {
					// The position is read before removal so that the selection can step back one.
					// For example, deleting position 2 of 4 leaves 3 items and selects position 1.
					// Deleting position 0 leaves the new adapter's default selection.
					int position = gallery.getSelectedItemPosition();
					paths.remove(gallery.getSelectedItemPosition());
					// A fresh adapter over the shortened list makes the gallery redraw without the
					// removed image.
					gallery.setAdapter(new ShowPictureAdapter(
							ShowPicActivity.this, paths));
					if (position > 0) {
						gallery.setSelection(position - 1);
					}
					// When the list becomes empty, no item is selected, so onItemSelected will not
					// run; the title is set here instead.
					if (paths.size() == 0) {
						title.setText("0/" + paths.size());
					}
				}
			}});
		
		if (requestType == 0) {
			gallery.setAdapter(new ShowPictureAdapter(ShowPicActivity.this, paths));
		} else {
			gallery.setAdapter(new ShowUrlPictureAdapter(ShowPicActivity.this, paths));
		}
		gallery.setOnItemSelectedListener(this);
		// Selecting the start item fires onItemSelected, which writes the title again with the
		// same numbers.
		gallery.setSelection(index);
	}

	/**
	 * The total is read live from paths, so after a deletion it shows the smaller count, e.g.
	 * "2/3".
	 */
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		title.setText((position + 1) + "/" + paths.size());
	}

	public void onNothingSelected(AdapterView<?> parent) {
		return;
	}
}
