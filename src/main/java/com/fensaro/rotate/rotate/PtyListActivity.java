/*
 * Shows a small list of 32 RDS programme-type names for the FM radio and sends the chosen one to
 * the device. initWindowLayout works out the window offset from the screen size, orientation and
 * dimension resources, then builds an adapter that highlights the entry matching the radio data's
 * stored value. A tap stores the position in RadioData, fills bytes 3 to 5 of the shared
 * countFrame, queues it and closes. radioData must be set before initWindowLayout, because both
 * the adapter and setSelection read it.
 */
package com.fensaro.rotate.rotate;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fensaro.rotate.rotate.data.DspDataManager;
import com.fensaro.rotate.rotate.data.audio.RadioData;
import com.fensaro.rotate.rotate5301.R;

/**
 * FM数据RDS PTY选择框
 */

public class PtyListActivity extends Activity{

	private ListView ptyListView;
	private BaseAdapter ptyAdapter;
	/**
	 * Each entry's position in this array is the value stored and sent when that name is chosen.
	 */
	public static final String[] ptyNames={"NONE","NEWS", "AFFAIRS","INFO", "SPORT","EDUCATE", "DRAMA",
		"CULTURE", "SCIENCE","VARIED", "POP M","ROCK M", "EASY M","LIGHT M", 
		"CLASSICS","OTHER M","WEATHER","FINANCE", "CHILDREN","SOCIAL",
		"RELIGION", "PHONE IN", "TRAVEL","LEISURE", "JAZZ","COUNTRY",
		 "NATION M","OLDIES", "FOLK M","DOCUMENT", "TEST","ALARM"
	};

	 private RadioData radioData;
	 private LayoutInflater inflater;

	/**
	 * Places the window and builds the list, so it must run after setContentView. Each pair of if
	 * and else-if tests is complementary, so exactly one branch sets each offset. Any orientation
	 * other than landscape or portrait leaves both offsets at 0.
	 */
	public void initWindowLayout(){

		WindowManager.LayoutParams layoutParam=this.getWindow().getAttributes();
		getApplicationContext();
		WindowManager manager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);

		layoutParam.dimAmount=0.4f;

		// Integer maths truncates, and multiplying before dividing keeps the fractions of the
		// screen size as exact as possible.
		int xpos=0;
		int ypos=0;

		if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){

			// Landscape example, width 1520: 1520*25/76 is 500, so with a 400 px resource xpos is
			// 1520*13/76, or 260, and with a 600 px resource it is 760 minus 600, or 160.
			if((dm.widthPixels*25/76)>this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos)){

				xpos=dm.widthPixels*13/76;

			}else if((dm.widthPixels*25/76)<=this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos)){

				xpos=(dm.widthPixels/2)-this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos);
			}


			// Landscape example, height 760 and a 100 px resource: 760*11/39 is 214, and 214 plus
			// 100 is 314, which is below 380. So ypos is -(380 - 214 - 100), or -66.
			if((dm.heightPixels/2)<=(dm.heightPixels*11/39+this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos_lend))){
				ypos=this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos_lend)-dm.heightPixels*18/78;
			}else if((dm.heightPixels/2)>(dm.heightPixels*11/39+this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos_lend))){

				ypos=-(dm.heightPixels/2-(dm.heightPixels*11/39)-this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos_lend));
			}
		}else if(this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT){

			// Portrait example, width 1080 and a 200 px resource: 1080*5/23 is 234, which is
			// larger than 200, so xpos is 1080*13/46, or 305.
			if((dm.widthPixels*5/23)>this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos)){

				xpos=dm.widthPixels*13/46;

			}else if((dm.widthPixels*5/23)<=this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos)){

				xpos=(dm.widthPixels/2)-this.getResources().getDimensionPixelSize(R.dimen.band_pty_xpos);
			}


			// Portrait example, height 1920 and a 300 px resource: 1920*2/21 is 182, and 182 plus
			// 300 is 482, which is below 960. So ypos is -(960 - 182 - 300), or -478.
			if((dm.heightPixels/2)<=(dm.heightPixels*2/21+this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos))){

				ypos=this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos)-dm.heightPixels*27/70;
			}
			else if((dm.heightPixels/2)>(dm.heightPixels*2/21+this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos))){

				ypos=-(dm.heightPixels/2-(dm.heightPixels*2/21)-this.getResources().getDimensionPixelSize(R.dimen.band_pty_ypos));
			}
		}

		layoutParam.x=xpos;
		layoutParam.y=ypos;

		this.getWindow().setAttributes(layoutParam);
		// This runs after setAttributes, so the window ends up with no dimming rather than the 0.4
		// set above.
		this.getWindow().setDimAmount(0);

		ptyListView=(ListView)findViewById(R.id.pty_list);
		inflater=LayoutInflater.from(this);

		ptyAdapter=new BaseAdapter(){
			@Override
			public int getCount() {
				return ptyNames.length;
			}

			@Override
			public Object getItem(int position) {
				return ptyNames[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {

				ViewHolder holder;
				// Rows are reused through the ViewHolder tag, so a view is inflated only when
				// there is none to reuse.
				if(null==convertView){
					convertView = inflater.inflate(R.layout.pty_list_item, null);
					holder = new ViewHolder();
					holder.textView = convertView.findViewById(R.id.pty_item);
					convertView.setTag(holder);
				}else{
					holder = (ViewHolder)convertView.getTag();
				}

				// Both branches set the background, because a reused row could still carry the
				// highlight from another position.
				if(radioData.getVolume()==position){

					holder.textView.setBackgroundColor(getResources().getColor(R.color.colorBlue));
				}else {
					holder.textView.setBackgroundColor(getResources().getColor(R.color.color_ap3768));
				}

				holder.textView.setText(ptyNames[position]);
				return convertView;
			}
			class ViewHolder{
				TextView textView;
			}
		};
		ptyListView.setAdapter(ptyAdapter);

		// Scrolls to the entry that is currently stored.
		ptyListView.setSelection(radioData.getVolume());

		ptyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The frame carries the band, the preset and the chosen PTY in bytes 3 to 5. The
				// shared countFrame array is changed in place before it is queued.
				radioData.setVolume(position);
				MusicPlayback.countFrame[3] = (byte)radioData.getBand();
				MusicPlayback.countFrame[4] = (byte)radioData.getMode();
				MusicPlayback.countFrame[5] = (byte)position;
				MusicPlayback.enqueueWrite(MusicPlayback.countFrame);
				// The list closes after one choice, so each selection queues a single frame.
				finish();


			}
		});
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Inflating again and rerunning initWindowLayout works out the offsets for the new
		// orientation and rebuilds the adapter.
		setContentView(R.layout.pty_list_activity);
		initWindowLayout();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pty_list_activity);
		MusicPlayback.finishActivities(this,false);
		// This must come before initWindowLayout, which reads radioData through the adapter and
		// setSelection.
		this.radioData=DspDataManager.getProcessor().getRadioData();
		initWindowLayout();
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Runs each time the activity becomes visible, not only on creation.
		MusicPlayback.onIdle();

	}

}
