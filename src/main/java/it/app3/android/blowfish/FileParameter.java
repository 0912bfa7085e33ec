/*
 * Holds a file together with the name and MIME type that go with it. The constructor sets all
 * three, setters can replace any of them later, and no value is checked, null included.
 */
package it.app3.android.blowfish;

import java.io.File;

public final class FileParameter {


    private File mFile;
    private String mFileName;
    private String mMimeType;

    public File getFile() {
        return mFile;
    }

    public String getFileName() {
        return mFileName;
    }

    public String getMimeType() {
        return mMimeType;
    }

    public void setFile(File file) {
        this.mFile = file;
    }

    public void setFileName(String fileName) {
        this.mFileName = fileName;
    }

    public void setMimeType(String mimeType) {
        this.mMimeType = mimeType;
    }

    public FileParameter(File file, String fileName, String mimeType) {
        this.mFile = file;
        this.mFileName = fileName;
        this.mMimeType = mimeType;
    }

    @Override
    public String toString() {
        return "FileParameter [mFile=" + mFile + ", mFileName=" + mFileName + ", mMimeType=" + mMimeType + "]";
    }

}
