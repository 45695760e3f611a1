package ixtatec.YOGo.DFU.fragment;

/**
 * Holds the callback for cancelling a firmware upload.
 */
public class UploadCancelFragment {

    public interface CancelFragmentListener {
        void onCancelUpload();
    }
}
