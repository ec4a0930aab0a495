package com.zentero.framework.multipart;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

import com.zentero.framework.LogUtil;

/**
 * The Class MultipartEntity.
 */
class MultipartEntity implements HttpEntity {
	
	/**
	 * A file part whose content is streamed from disk when the entity is written.
	 */
	private class FileParam {

		/** The header bytes. */
		private byte[] headerBytes;
		
		/** The file. */
		private File file;

		/**
		 * Instantiates a new file param.
		 *
		 * @param name the name
		 * @param file the file
		 * @param filename the filename
		 * @param contentType the content type
		 */
		public FileParam(String name, File file, String filename,
				String contentType) {
			// The header is built once, from this entity's boundary, so its length is fixed before
			// writing and getLength can count it.
			this.headerBytes = createHeader(name, filename, contentType);
			this.file = file;
		}

		/**
		 * Creates the header.
		 *
		 * @param name the name
		 * @param filename the filename
		 * @param contentType the content type
		 * @return the byte[]
		 */
		private byte[] createHeader(String name, String filename,
				String contentType) {
			// Part header layout: boundary line, disposition, content type, transfer encoding,
			// then a blank line before the file bytes.
			ByteArrayOutputStream tmpBuffer = new ByteArrayOutputStream();
			try {
				tmpBuffer.write(boundaryLine);
				tmpBuffer.write(buildFileDispositionHeader(name, filename));
				tmpBuffer.write(buildContentTypeHeader(contentType));
				tmpBuffer.write(transferEncodingHeader);
				tmpBuffer.write(CRLF);
			} catch (IOException e) {
				LogUtil.e(LOG_TAG, "FileParam createHeader to RequestParamBufferStream exception", e);
			}
			return tmpBuffer.toByteArray();
		}


		/**
		 * Gets the length.
		 *
		 * @return the length
		 */
		public long getLength() {
			// This must match exactly what writeTo emits: header, file bytes, trailing CRLF. For
			// example, a 1000-byte file with a 150-byte header gives 1152.
			return file.length() + CRLF.length + headerBytes.length;


		}

		/**
		 * Write to.
		 *
		 * @param out the out
		 * @throws IOException Signals that an I/O exception has occurred.
		 */
		public void writeTo(OutputStream out) throws IOException {
			out.write(headerBytes);
			updateProgress(headerBytes.length);

			// The file is opened only at write time, so its bytes stream from disk instead of
			// sitting in memory. It must still exist, and be the same size as when the length was
			// taken.
			FileInputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			int nread;

			try {
				while ((nread = in.read(buf)) != -1) {
					out.write(buf, 0, nread);
					updateProgress(nread);
				}
				// The CRLF ends the part body before the next boundary line or the closing line.
				out.write(CRLF);
				updateProgress(CRLF.length);
				out.flush();
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					LogUtil.d(LOG_TAG, "Cannot close input stream", e);
				}
			}
		}

	}

	/** The buffer. */
	private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	
	/** The parts. */
	private List parts = new ArrayList();

	/** The boundary. */
	private String boundary = UUID.randomUUID().toString();
	
	/** The boundary line. */
	private byte[] boundaryLine = ("--" + boundary + "\r\n").getBytes();
	
	/** The closing line. */
	private byte[] closingLine = ("--" + boundary + "--\r\n").getBytes();

	/** The Constant contentTypeOctetStream. */
	static final String contentTypeOctetStream = "application/octet-stream";
	
	/** The Constant LOG_TAG. */
	private static final String LOG_TAG = "HttpMultipartEntity";

	/** The Constant CRLF. */
	private static final byte[] CRLF = "\r\n".getBytes();
	
	/** The Constant transferEncodingHeader. */
	private static final byte[] transferEncodingHeader = "Content-Transfer-Encoding: 8bit\r\n"
			.getBytes();

	/** The progress listener. */
	private ProgressListener progressListener;
	
	/** The total bytes and the bytes sent. */
	private int totalBytes, bytesSent;

	/**
	 * Instantiates a new multipart entity.
	 *
	 * @param listener the listener
	 */
	MultipartEntity(ProgressListener listener) {
		progressListener = listener;

	}

	/**
	 * Update progress.
	 *
	 * @param sent the sent
	 */
	private void updateProgress(int sent) {
		// The count is cumulative over one writeTo call and is reported against totalBytes.
		bytesSent += sent;
		if (progressListener != null) {
			progressListener.sendRequestProgressMessage(bytesSent, totalBytes);
		}
	}

	/**
	 * Builds the content type header.
	 *
	 * @param type the type
	 * @return the byte[]
	 */
	private byte[] buildContentTypeHeader(String type) {
		return ("Content-Type: " + type + "\r\n").getBytes();
	}

	/**
	 * Builds the disposition header.
	 *
	 * @param name the name
	 * @return the byte[]
	 */
	private byte[] buildDispositionHeader(String name) {
		return ("Content-Disposition: form-data; name=\"" + name + "\"\r\n")
				.getBytes();
	}

	/**
	 * Builds the file disposition header.
	 *
	 * @param name the name
	 * @param filename the filename
	 * @return the byte[]
	 */
	private byte[] buildFileDispositionHeader(String name, String filename) {
		return ("Content-Disposition: form-data; name=\"" + name
				+ "\"; filename=\"" + filename + "\"\r\n").getBytes();
	}

	/**
	 * Adds the file param.
	 *
	 * @param name the name
	 * @param file the file
	 * @param filename the filename
	 * @param contentType the content type
	 */
	void addFileParam(String name, File file, String filename,
			String contentType) {
		parts.add(new FileParam(name, file, filename, contentType));
	}

	/**
	 * Adds the text param.
	 *
	 * @param name the name
	 * @param value the value
	 */
	void addTextParam(String name, String value) {
		addParam(name, value, "text/plain; charset=UTF-8");
	}

	/**
	 * Adds the stream param.
	 *
	 * @param name the name
	 * @param filename the filename
	 * @param in the in
	 * @param contentType the content type
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	void addStreamParam(String name, String filename, InputStream in,
			String contentType) throws IOException {
		// Stream params are copied fully into the in-memory buffer here. The stream is consumed
		// and closed, so the entity can be written again without it.
		buffer.write(boundaryLine);
		buffer.write(buildFileDispositionHeader(name, filename));
		buffer.write(buildContentTypeHeader(contentType));
		buffer.write(transferEncodingHeader);
		buffer.write(CRLF);

		byte[] tmp = new byte[4096];
		int l = 0;
		while ((l = in.read(tmp)) != -1) {
			buffer.write(tmp, 0, l);
		}
		// The CRLF separates this part's body from the next boundary line.
		buffer.write(CRLF);
		buffer.flush();
		try {
			in.close();
		} catch (IOException e) {
			LogUtil.d(LOG_TAG, "Cannot close input stream", e);
		}
	}

	/**
	 * Adds the param.
	 *
	 * @param name the name
	 * @param value the value
	 * @param type the type
	 */
	void addParam(String name, String value, String type) {
		// Everything added through the buffer is written before all file parts. Output order
		// therefore differs from call order when the two kinds are mixed.
		try{
	        buffer.write(boundaryLine);
	        buffer.write(buildDispositionHeader(name));
	        buffer.write(buildContentTypeHeader(type));
	        buffer.write(CRLF);
	        buffer.write(value.getBytes());
	        buffer.write(CRLF);			
		} catch (IOException e) {
			LogUtil.e(LOG_TAG, "addParam to RequestParamBufferStream exception", e);
		}



	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#consumeContent()
	 */
	/**
	 * Consume content.
	 *
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void consumeContent() throws IOException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#getContent()
	 */
	/**
	 * Gets the content.
	 *
	 * @return the content
	 * @throws IOException Signals that an I/O exception has occurred.
	 * @throws IllegalStateException the illegal state exception
	 */
	public InputStream getContent() throws IOException, IllegalStateException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		writeTo(out);
		return new ByteArrayInputStream(out.toByteArray());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#getContentEncoding()
	 */
	/**
	 * Gets the content encoding.
	 *
	 * @return the content encoding
	 */
	public Header getContentEncoding() {

		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#getContentLength()
	 */
	/**
	 * Gets the content length.
	 *
	 * @return the content length
	 */
	public long getContentLength() {
		// Total is buffered bytes, plus each file part, plus the closing line. For example, a
		// 300-byte buffer and one 1152-byte file part add to 1452. The 36-character UUID boundary
		// makes the closing line 42 bytes, so the total is 1494. A return of -1 means the length
		// is unknown.
		long result = buffer.size();
		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			FileParam param = (FileParam) iter.next();
			long length = param.getLength();
			if(length < 0){
				LogUtil.e(LOG_TAG, "get FileParam length failed.");
				return -1;
			}
			result += length;
		}
		result += closingLine.length;
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#getContentType()
	 */
	/**
	 * Gets the content type.
	 *
	 * @return the content type
	 */
	public Header getContentType() {
		// The boundary here must be the same string used in boundaryLine and closingLine. It is a
		// fresh random UUID for each entity.
		return new BasicHeader("Content-Type", "multipart/form-data; boundary="
				+ boundary);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#isChunked()
	 */
	/**
	 * Checks if is chunked.
	 *
	 * @return true, if is chunked
	 */
	public boolean isChunked() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#isRepeatable()
	 */
	/**
	 * Checks if is repeatable.
	 *
	 * @return true, if is repeatable
	 */
	public boolean isRepeatable() {
		// The buffer is kept and files are reopened on each write, so writeTo can run more than
		// once.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#isStreaming()
	 */
	/**
	 * Checks if is streaming.
	 *
	 * @return true, if is streaming
	 */
	public boolean isStreaming() {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.apache.http.HttpEntity#writeTo(java.io.OutputStream)
	 */
	/**
	 * Write to.
	 *
	 * @param out the out
	 * @throws IOException Signals that an I/O exception has occurred.
	 */
	public void writeTo(OutputStream out) throws IOException {
		// The counters are reset so that a repeated write reports progress from zero. The content
		// length is narrowed to int here.
		bytesSent = 0;
		totalBytes = (int) getContentLength();
		// Buffered params go first, then file parts in the order they were added, then the closing
		// line. getContentLength counts the same pieces.
		buffer.writeTo(out);
		updateProgress(buffer.size());

		for (Iterator iter = parts.iterator(); iter.hasNext();) {
			FileParam param = (FileParam)iter.next();
			param.writeTo(out);
		}
		// The closing line ends the multipart body after the last part.
		out.write(closingLine);
		updateProgress(closingLine.length);
	}
}
