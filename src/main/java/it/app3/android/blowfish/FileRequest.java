package it.app3.android.blowfish;

import it.app3.android.blowfish.exception.ConsumeInputStreamError;
import it.app3.android.blowfish.exception.ConsumeRawResponseError;
import it.app3.android.blowfish.exception.MaxResponseSizeReachedError;
import it.app3.android.blowfish.exception.RequestStoppedError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Example of customized Request implementation. It stores the response in a file  optionally allowing to resume
 * interrupted downloads.
 */
public abstract class FileRequest extends Request<File> {

    protected File mFile;
    protected boolean mCanResume;

    /**
     * The Range header is added to the configuration passed in, which becomes this request's, so
     * that object keeps the header afterwards. For example, a 1000-byte file sends "Bytes=1000-".
     */
    public FileRequest(String path, File file, boolean canResume, NetworkConfig configuration) {
        super();
        mFile = file;
        mCanResume = canResume;
        
        if (canResume && file.exists()) {
            // the file exists, we don't need to download the entire file again...
            configuration.addHeader(new Header("Range", "Bytes=" + mFile.length() + "-"));
        }
        
        setConfiguration(configuration);
        setPath(path);
        // max file size 50 MB
        setResponseMaxBytesSize(50*1024*1024);
    }

    @Override
    protected byte[] consumeInputStream(InputStream inputStream, HttpURLConnection connection) throws MaxResponseSizeReachedError, ConsumeInputStreamError, RequestStoppedError {
        boolean canResume = false;
        // Appends only if the reply is partial content (206), the rest of the file; any other
        // reply is the whole body, so the file is truncated and written from the start.
        if(mCanResume && mFile.exists()){
            try {
                canResume = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
            } catch (Exception e) {
                throw new ConsumeInputStreamError();
            }
        }
        
        OutputStream fos;
        try {
            fos = new FileOutputStream(mFile, canResume);
        } catch (Exception e) {
            throw new ConsumeInputStreamError();
        }
        
        int currentSize = 0;
        byte[] byteBuffer = new byte[4096];
        try{
            int bytesRead;
            try {
                bytesRead = inputStream.read(byteBuffer, 0, byteBuffer.length);
            } catch (Exception e) {
                throw new ConsumeInputStreamError();
            }
            
            while (bytesRead != -1) {
                try {
                    fos.write(byteBuffer, 0, bytesRead);
                } catch (Exception e) {
                    throw new ConsumeInputStreamError();
                }
                currentSize += bytesRead;
                if (currentSize > mResponseMaxBytesSize) {
                    // max size is reached, we delete the file
                    mFile.delete();
                    throw new MaxResponseSizeReachedError();
                }
                // notify the interface
                onProgress(currentSize);
                // Checked after each chunk, after onProgress. A stop deletes the file even when
                // resuming, so the earlier part is lost too.
                if (mStop.get()) {
                    mFile.delete();
                    throw new RequestStoppedError();
                }
                try {
                    bytesRead = inputStream.read(byteBuffer, 0, byteBuffer.length);
                } catch (Exception e) {
                    // the partial file is kept, so that the download can be resumed
                    throw new ConsumeInputStreamError();
                }
            }
        } finally {
            try {
                fos.close();
                inputStream.close();
            } catch (Exception e) {
                // if a stream can't be closed, we just print the stack trace
                e.printStackTrace();
            }
        }
        
        // A one-byte placeholder that lets the null check in consumeRawResponse pass. The data
        // lives in mFile, and a configured cache stores only this byte.
        return new byte[1];
    }

    @Override
    public File parseRawResponse(byte[] rawResponse, boolean validate) throws ConsumeRawResponseError {
        return mFile;
    }
}
