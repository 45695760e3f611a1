/*
 * Shows two table rows: tapping the data row only shows a fixed toast message, and tapping the
 * graphic row opens EcgGraphicActivity.
 */
package com.lorsavel.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.Toast;

import ixtatec.tech.yogo.R;

public class EcgAnalyze extends Activity {
    private Intent mIntentGraphic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pridalor_activity_analyze);
        TableRow mcpData = (TableRow)findViewById(R.id.data_row);
        mcpData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "\ufffd\ufffd\u02b1\ufffd\ufffd\u05a7\ufffd\u05b8\u00f9\ufffd\ufffd\ufffd", Toast.LENGTH_LONG).show();
            }
        });
        TableRow mcpGraphic = (TableRow) findViewById(R.id.graphic_row);
        mcpGraphic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new intent is built on every tap, so repeated taps can start several
                // EcgGraphicActivity instances.
                mIntentGraphic = new Intent(EcgAnalyze.this, EcgGraphicActivity.class);
                startActivity(mIntentGraphic);
            }
        });

    }
}
