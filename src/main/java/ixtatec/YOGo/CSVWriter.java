package ixtatec.YOGo;

import java.io.Writer;

/**
 * The CSV writer the export code uses: one line per writeNext call, fields quoted (opencsv).
 */
public class CSVWriter extends com.opencsv.CSVWriter {

    public CSVWriter(Writer writer) {
        super(writer);
    }
}
