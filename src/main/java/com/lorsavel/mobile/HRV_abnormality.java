/*
 * Shows the heart-rate-variability report page, built from the static results that
 * ReportAll_Activity fills from its native analysis. ReportAll_Activity must fill HRV_des and hrv
 * before onCreateView runs. onCreateView copies the six HRV_des values and shows the sixth one
 * over a circular bar. It raises at most one data-error toast, then builds a four-line assessment
 * from threshold bands and stores it in shareData. An inner adapter fills the grid with one
 * labelled value per cell. startAddProgress and mUpdateHandler form a loop that steps the shown
 * number toward heart_rate once per second.
 */
package com.lorsavel.mobile;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

import java.text.DecimalFormat;

@SuppressLint("ValidFragment")
public class HRV_abnormality extends Fragment implements AdapterView.OnItemClickListener {
private static final int[] Analyzes_Explain  = {R.string.psychology,R.string.body,R.string.comprehensive,R.string.compression,
	R.string.ages,R.string.Sympathetics};
	private TextView number;
	private TextView maxText, assess;
	private AbCircleProgressBar mAbProgressBar;
	/**
	 * The sixth analysis value (index 5), shown as the number and used as the end point of the
	 * progress animation.
	 */
	private int  heart_rate;
	private MyGridView gridview_hrv;
	/**
	 * Labels for the grid cells. Entry i labels HRV_des_all[i], and the adapter formats positions
	 * 4 and 5 differently from the rest.
	 */
	int[] HRV_des_str = {
			R.string.str_ecg_result_1,
			R.string.str_ecg_result_2,
			R.string.str_ecg_result_3,
			R.string.str_ecg_result_4,
			R.string.str_ecg_result_5,
			R.string.str_ecg_result_6
	};
	private ImageView  share;
	/**
	 * Static, so the assessment text built in onCreateView can be read elsewhere without a
	 * reference to this fragment.
	 */
	public  static  String shareData;
	/**
	 * Scale of the circular bar, also printed after the total label.
	 */
	private int max = 200;
	/**
	 * Current animated value, stepped by startAddProgress and set back to 0 when the bar reports
	 * completion.
	 */
	private int progress = 0;
	/**
	 * Set once a negative value has been reported, so each view creation shows at most one error
	 * toast.
	 */
	boolean No_wrong = false;
  /**
   * Assessment lines: asser1 comes from hrv, asser2 from index 0, asser3 from index 1 and asser4
   * from index 3.
   */
  String asser1 = "",asser2 = "",asser3 = "",asser4 = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.hrv_report, null);	
		this.gridview_hrv = (MyGridView) v.findViewById(R.id.gridview_hrv);
		this.number = (TextView)v.findViewById(R.id.numberText);
        this.maxText = (TextView)v.findViewById(R.id.maxText);
        this.mAbProgressBar = (AbCircleProgressBar) v.findViewById(R.id.circleProgressBar);
        assess = (TextView)v.findViewById(R.id.assess);

		// HRV_des is only non-null after ReportAll_Activity has run its analysis, so this fragment
		// depends on that having happened first.
		heart_rate= ReportAll_Activity.HRV_des[5];
        mAbProgressBar.set_color_copies( heart_rate);
		maxText.setText(getString(R.string.str_total)+max);
		mAbProgressBar.setMax(max);
		mAbProgressBar.setProgress(progress);
		number.setText(""+ heart_rate);
		mAbProgressBar.setAbOnProgressListener(new AbCircleProgressBar.AbOnProgressListener() {
			@Override
			public void onProgress(int progress) {

				}
			// When the bar finishes, both the local counter and the bar restart from zero.
			@Override
			public void onComplete() {
				progress = 0;
				mAbProgressBar.reset();
			}
		});

		No_wrong = false;
		// The values are copied into a fresh local array, so the getters and the adapter work on a
		// snapshot taken at view creation.
		int []HRV_des_all = new int[6];
		for(int i=0;i<6;i++){
			HRV_des_all[i] = ReportAll_Activity.HRV_des[i];
			// For example, with values {10, -1, -3, 5, 2, 70}, the check at index 1 shows the
			// toast and sets the flag, so index 2 adds nothing.
			if(HRV_des_all[i]<0&&!No_wrong){
				Toast.makeText(getActivity(), getString(R.string.str_ecg_data_error), Toast.LENGTH_LONG).show();
				No_wrong = true;
			}
		}
		// The flag set by the loop holds for the hrv check too, so a bad hrv adds no second toast.
		if(ReportAll_Activity.hrv<0&&!No_wrong){
			Toast.makeText(getActivity(), getString(R.string.str_ecg_data_error), Toast.LENGTH_LONG).show();
		}

         float asserHRV = ReportAll_Activity.hrv;
		// The fields are cleared before the getters run, so text from an earlier view creation is
		// never carried over.
		asser1 = null;
		asser2 = null;
		asser3 = null;
		asser4 = null;
        getSympathetic(asserHRV);
        getMental_pressure(HRV_des_all);
        getBody_pressure(HRV_des_all);
        getCompression(HRV_des_all);

         // Compression goes first, unnumbered, followed by the numbered sympathetic, mental and
         // body lines.
         assess.setText(asser4+"\n"+"(1)"+asser1+"\n"+"(2)"+asser2+"\n"+"(3)"+asser3);
         shareData = assess.getText().toString();
		HRV_des_myadater hrb_adapter = new HRV_des_myadater(HRV_des_str,HRV_des_all,asserHRV);
		gridview_hrv.setAdapter(hrb_adapter);
		gridview_hrv.setOnItemClickListener(this);
		return v;
	}
	/**
	 * Serves one cell per label, so the count comes from the label array, giving six cells.
	 */
	class HRV_des_myadater extends BaseAdapter{
		private int [] HRV_des_str;
		private int [] HRV_des;
		private float hrv;
		public HRV_des_myadater(int [] HRV_des_str,int []HRV_des,float hrv){
			this.HRV_des_str = HRV_des_str; 
			this.HRV_des = HRV_des;
			this.hrv = hrv;
		}
		@Override
		public int getCount() {
			return this.HRV_des_str.length;
		}

		@Override
		public Object getItem(int position) {
			return this.HRV_des_str[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = View.inflate(getActivity(), R.layout.grid_item, null);
			}
			TextView tv_item = BaseViewHolder.get(convertView, R.id.tv_item);
			TextView tv_item_des = BaseViewHolder.get(convertView, R.id.tv_item_des);
			// Every value line is drawn red and visible, whatever its band.
			tv_item_des.setTextColor(Color.RED);
			tv_item_des.setVisibility(View.VISIBLE);
			tv_item.setText(getString(this.HRV_des_str[position]));
			// Position 4 holds a code from 1 to 5 that picks an age text. For example, 3 shows the
			// str_ecg_age_50 text, and any other code falls back to the 18 text.
			if(position == 4){
				switch(HRV_des[position]){
				case 1: tv_item_des.setText(getString(R.string.str_ecg_age_18)); break;
				case 2: tv_item_des.setText(getString(R.string.str_ecg_age_30));break;
				case 3: tv_item_des.setText(getString(R.string.str_ecg_age_50));break;
				case 4: tv_item_des.setText(getString(R.string.str_ecg_age_60));break;
				case 5: tv_item_des.setText(getString(R.string.str_ecg_age_70));break;
				default: tv_item_des.setText(getString(R.string.str_ecg_age_18));break;
				}
			}else if(position == 5){
				// The float hrv is shown to two decimals, so 1.234 is shown as "(1.23)".
				DecimalFormat df=new DecimalFormat("0.00");
				String p=df.format(hrv);
				tv_item_des.setText("("+p+")");
			}else{
				// The remaining positions show the raw integer, so 42 is shown as "(42)".
				tv_item_des.setText("("+HRV_des[position]+")");
				
			}
			return convertView;
		}
	}

	/**
	 * Four bands: below 0.8, from 0.8 up to 1.5, from 1.5 up to 4, and 4 or more. For example, 2.0
	 * picks Sympathetic3.
	 */
	private void getSympathetic(float asserHRV){
		if (asserHRV<0.8) {
			asser1 = getString(R.string.Sympathetic1);
		} else if (asserHRV >=0.8&& asserHRV < 1.5) {
			asser1 = getString(R.string.Sympathetic2);
		} else if (asserHRV >=1.5& asserHRV < 4) {
			asser1 = getString(R.string.Sympathetic3);
		} else if (asserHRV >=4) {
			asser1 = getString(R.string.Sympathetic4);
		}
	}
	/**
	 * Quarter bands on index 0: up to 25, 26 to 50, 51 to 75, and above 75. For example, 60 picks
	 * mental_pressure3, and negative values land in the first band.
	 */
	private void getMental_pressure(int[] HRV_des_all){
		if (HRV_des_all[0] <= 25) {
			asser2 = getString(R.string.mental_pressure1);
		} else if (HRV_des_all[0] > 25 & HRV_des_all[0] <= 50) {
			asser2 = getString(R.string.mental_pressure2);
		} else if (HRV_des_all[0] > 50 & HRV_des_all[0] <= 75) {
			asser2 = getString(R.string.mental_pressure3);
		} else if (HRV_des_all[0] > 75) {
			asser2 = getString(R.string.mental_pressure4);
		}
	}
	/**
	 * Same quarter bands as the mental check, applied to index 1.
	 */
	private void getBody_pressure(int[] HRV_des_all){
		if (HRV_des_all[1] <= 25) {
			asser3 = getString(R.string.body_pressure1);
		} else if (HRV_des_all[1] > 25 & HRV_des_all[1] <= 50) {
			asser3 = getString(R.string.body_pressure2);
		} else if (HRV_des_all[1] > 50 & HRV_des_all[1] <= 75) {
			asser3 = getString(R.string.body_pressure3);
		} else if (HRV_des_all[1] > 75) {
			asser3 = getString(R.string.body_pressure4);
		}
	}
	/**
	 * Five bands of 20 on index 3. For example, 45 falls in the band above 40 and up to 60 and
	 * picks Compression3.
	 */
	private void getCompression(int[] HRV_des_all){
		if (HRV_des_all[3] <= 20) {
			asser4 = getString(R.string.Compression1);
		} else if (HRV_des_all[3] > 20 & HRV_des_all[3] <= 40) {
			asser4 = getString(R.string.Compression2);
		} else if (HRV_des_all[3] > 40 & HRV_des_all[3] <= 60) {
			asser4 = getString(R.string.Compression3);
		} else if (HRV_des_all[3] > 60 & HRV_des_all[3] <= 80) {
			asser4 = getString(R.string.Compression4);
		} else if (HRV_des_all[3] > 80) {
			asser4 = getString(R.string.Compression5);
		}
	}

	class ViewHander{
		private TextView tv;
		private TextView tv1;
	}

	/**
	 * Each call adds 10. Once the counter passes heart_rate, it shows heart_rate and schedules no
	 * further message. For example, with heart_rate 25, the display shows 10, then 20, then 25 and
	 * stops.
	 */
	public void startAddProgress() {
		this.progress+=10;

		if (this.progress > heart_rate) {
			number.setText("" + heart_rate);
			mAbProgressBar.setProgress( heart_rate);
		} else {
			number.setText(String.valueOf(this.progress));
			mAbProgressBar.setProgress(this.progress);
			this.mUpdateHandler.sendEmptyMessageDelayed(1, 1000);
		}
	}
	
	/**
	 * Message code 1 triggers the next animation step, and every other code is ignored.
	 */
	private Handler mUpdateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				startAddProgress();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		case R.id.gridview_hrv:	break;

		default:
			break;
		}
		
	}	
	
}
