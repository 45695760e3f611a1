package com.pridalor.mobile.donotprovide;

import android.net.Uri;
import android.provider.BaseColumns;

public final class Note {
    public static final String AUTHORITY = "NoteProvider";  
    // This class cannot be instantiated  
    private Note() {}  
    
    public static final class Notes implements BaseColumns {  
        // This class cannot be instantiated  
        private Notes() {}  
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.amsoft.note"; 
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.amsoft.note"; 
        // URIs Paths  
        public static final String PATH_HEART_RATE = "heart_rate"; 
        public static final String PATH_BREATHE = "breathe";
        public static Uri getUri(String path) {
			return Uri.parse("content://" + AUTHORITY + "/" + path);
        }
        public static Uri getUri(String path,long id) {
			return Uri.parse("content://" + AUTHORITY + "/" + path + "/" + id);
        }
        
        // Columns  
        public static final String Content_Url = "Content_Url";
        /**
         * TITLE and CREATED_DATE exist in both tables, while MODIFIED_DATE exists only in the rate
         * table.
         */
        public static final String TITLE = "title"; 
        public static final String CREATED_DATE = "created"; 
        public static final String MODIFIED_DATE = "modified"; 
        /**
         * Not applied by the provider's query, which sorts only by the sortOrder it is given.
         */
        public static final String DEFAULT_SORT_ORDER = "modified DESC";  
        
        /**
         * SCORE through RANK are columns of the breathe table only.
         */
        public static final String SCORE = "score"; 
        public static final String RATE = "rate"; 
        public static final String GOOD_COUNT = "good_count";
        public static final String NORMAL_COUNT = "normal_count";
        public static final String BAD_COUNT = "bad_count"; 
        public static final String RANK = "rank";
        
    }
}
