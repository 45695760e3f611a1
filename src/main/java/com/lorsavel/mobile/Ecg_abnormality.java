package com.lorsavel.mobile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ixtatec.tech.yogo.R;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * ECG page of ReportAll_Activity: the heart rate from the analysis and the start of the recorded
 * trace (ReportAll_Activity.EcgDataFile, one u8 sample per byte at 250 Hz).
 */
public class Ecg_abnormality extends Fragment {

	private static final int SAMPLE_RATE = 250;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ecg_abnormality, container, false);
		TextView resultText = (TextView) v.findViewById(R.id.ecg_result_text);
		final EcgGraphicView ecgGraphic = (EcgGraphicView) v.findViewById(R.id.ecg_abnormality_graphic);

		byte[] samples;
		try {
			RandomAccessFile file = new RandomAccessFile(ReportAll_Activity.EcgDataFile, "r");
			samples = new byte[(int) file.length()];
			file.readFully(samples);
			file.close();
		} catch (IOException e) {
			resultText.setText(getString(R.string.str_ecg_file_not_exist));
			return v;
		}

		int heartRate = ReportAll_Activity.HRV_des[5];
		String result = heartRate > 0 ? "Heart rate: " + heartRate + " bpm"
				: getString(R.string.str_ecg_data_error);
		resultText.setText(result + "\nRecording: " + samples.length / SAMPLE_RATE + " s");

		// The baseline is the mean sample. Each sample is scaled as EcgGraphicActivity does
		// (value << 3, 192*10/8192 px per unit, 32*5 px per second); points after the end of the
		// recording stay on the baseline.
		long sum = 0;
		for (int i = 0; i < samples.length; i++) {
			sum += samples[i] & 0xFF;
		}
		float mean = samples.length > 0 ? (float) sum / samples.length : 0;
		for (int i = 0; i < ecgGraphic.x.length; i++) {
			float value = i < samples.length ? (samples[i] & 0xFF) - mean : 0;
			ecgGraphic.y[i] = 192 - 192 * 10 * (value * 8) / 8192;
			ecgGraphic.x[i] = i * 32 * 5 / (float) SAMPLE_RATE;
		}

		// EcgGraphicView centres the grid on the height of its previous layout, so it is
		// measured once more after its first layout.
		ecgGraphic.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View view, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				if (bottom - top != oldBottom - oldTop) {
					ecgGraphic.post(new Runnable() {
						@Override
						public void run() {
							ecgGraphic.requestLayout();
							ecgGraphic.invalidate();
						}
					});
				}
			}
		});
		return v;
	}
}
