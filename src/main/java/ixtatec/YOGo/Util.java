package ixtatec.YOGo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.s3.AmazonS3Client;

/**
 * Builds the S3 upload client. The Cognito identity pool id ("region:guid") and its region come
 * from the prefs awsCOGNITO_POOL_ID and awsRegion that SplashScreen and Vcc store after
 * ClientConnect.
 */
public class Util {

    private static TransferUtility sTransferUtility;

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(appContext);
            String poolId = prefrences.getString("awsCOGNITO_POOL_ID", "");
            Regions region = Regions.fromName(prefrences.getString("awsRegion", ""));

            CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(appContext, poolId, region);
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
            s3Client.setRegion(Region.getRegion(region));
            sTransferUtility = new TransferUtility(s3Client, appContext);
        }
        return sTransferUtility;
    }
}
