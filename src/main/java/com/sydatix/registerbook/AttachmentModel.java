/*
 * Holds one attachment's metadata: its Uri, file name, content type, boxed size, progress, url and
 * reference strings. The fields have package access and are also reached through public getters
 * and setters. url, urlRef and id start as null and progress as 0, and size stays null until it is
 * set.
 */
package com.sydatix.registerbook;

import android.net.Uri;

import androidx.annotation.Keep;

@Keep
public class AttachmentModel {

    String fileName;
    String contentType;
    Uri attachmentUri;
    Float size;
    String url=null,urlRef=null;
    String id=null;
    double progress=0;
    String ref;

    public Uri getAttachmentUri() {
        return attachmentUri;
    }

    public String getContentType() {
        return contentType;
    }

    public String getFileName() {
        return fileName;
    }

    public String getId() {
        return id;
    }

    public double getProgress() {
        return progress;
    }

    public String getRef() {
        return ref;
    }

    public Float getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getUrlRef() {
        return urlRef;
    }

    public void setAttachmentUri(Uri attachmentUri) {
        this.attachmentUri = attachmentUri;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    /**
     * Sets both url fields together and also overwrites ref with urlRef, so a value from setRef is
     * lost after this call.
     */
    public void setUrl(String url,String urlRef) {
        this.url = url;
        this.urlRef = urlRef;
        ref = urlRef;
    }



}
