package ctrip.android.imlib.sdk.event;

/**
 * Posted on EventBus when the upload of a message's file starts or ends.
 */
public class IMFileUploadEvent {

    private final String localId;
    private final boolean uploading;

    public IMFileUploadEvent(String localId, boolean uploading) {
        this.localId = localId;
        this.uploading = uploading;
    }

    public String getLocalId() {
        return localId;
    }

    public boolean isUploading() {
        return uploading;
    }
}
