/*
 * Mutable record of one picture upload: the file name, its total size, how many bytes have gone so
 * far and whether the upload succeeded.
 */
package cn.lanmezo.bean;

/**
 * One picture waiting for upload, with how much of it is sent.
 */
public class UploadFile {
	private String filename;
	private long fileSize;
	private int uploadSize;
	/**
	 * Stays false until a caller sets it.
	 */
	private boolean result;

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public long getFileSize() {
		return fileSize;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getUploadSize() {
		return uploadSize;
	}

	public void setUploadSize(int uploadSize) {
		this.uploadSize = uploadSize;
	}

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}
}
