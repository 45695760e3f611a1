package ixtatec.YOGo;

import android.support.v7.app.AppCompatActivity;

public class Constants  {

    /**
     * These values look like placeholders and must be filled in before use.
     */
    public static final String COGNITO_POOL_ID = "YOUR_COGNITO_POOL_ID";

    /*
     * Region of your Cognito identity pool ID.
     */
    public static final String COGNITO_POOL_REGION = "us-west-2";

    public static final String BUCKET_NAME = "YOUR_BUCKET_NAME";

    /*
     * Region of your bucket.
     */
    public static final String BUCKET_REGION = "us-west-2";


    /**
     * Shared static array; nothing sets it here.
     */
    public static AppCompatActivity[] activity_stack;
}
