package ixtatec.YOGo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazonaws.auth.AnonymousAWSCredentials;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferObserver;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState;
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility;
import com.amazonaws.regions.Region;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentity.AmazonCognitoIdentityClient;
import com.amazonaws.services.s3.AmazonS3Client;

import java.io.File;

/**
 * Builds the S3 upload client. The Cognito identity pool id ("region:guid") and its region come
 * from the prefs awsCOGNITO_POOL_ID and awsRegion that SplashScreen and Vcc store after
 * ClientConnect. The settings yogo.cognito.endpoint and yogo.s3.endpoint replace the region's
 * service addresses.
 */
public class Util {

    private static TransferUtility sTransferUtility;

    public static synchronized TransferUtility getTransferUtility(Context context) {
        if (sTransferUtility == null) {
            Context appContext = context.getApplicationContext();
            SharedPreferences prefrences = PreferenceManager.getDefaultSharedPreferences(appContext);
            String poolId = prefrences.getString("awsCOGNITO_POOL_ID", "");
            Region region = Region.getRegion(Regions.fromName(prefrences.getString("awsRegion", "")));

            AmazonCognitoIdentityClient cognito = new AmazonCognitoIdentityClient(new AnonymousAWSCredentials());
            cognito.setRegion(region);
            cognito.setEndpoint(System.getProperty("yogo.cognito.endpoint", cognito.getEndpoint()));
            CognitoCachingCredentialsProvider credentialsProvider =
                    new CognitoCachingCredentialsProvider(appContext, null, poolId, null, null, cognito, null);
            AmazonS3Client s3Client = new AmazonS3Client(credentialsProvider);
            s3Client.setRegion(region);
            s3Client.setEndpoint(System.getProperty("yogo.s3.endpoint", s3Client.getEndpoint()));
            sTransferUtility = new TransferUtility(s3Client, appContext);
        }
        return sTransferUtility;
    }

    /**
     * Once the upload has completed, runs then (if given) and deletes the uploaded file; until then both stay, so
     * data is let go only when it has reached the store.
     */
    public static void deleteWhenUploaded(TransferObserver observer, final File file, final Runnable then) {
        observer.setTransferListener(new TransferListener() {
            @Override
            public void onStateChanged(int id, TransferState state) {
                if (state == TransferState.COMPLETED) {
                    if (then != null) {
                        then.run();
                    }
                    file.delete();
                }
            }

            @Override
            public void onProgressChanged(int id, long bytesCurrent, long bytesTotal) {
            }

            @Override
            public void onError(int id, Exception ex) {
            }
        });
    }
}
