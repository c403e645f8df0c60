/*
 * Pairs a form field name with a file; HttpRequester.writeForm sends the file's bytes under that
 * name, with the file's own name as the filename.
 */
package com.talletra.http;

import java.io.File;

/**
 * A file part of a multipart post.
 */
public class FormFile {
	private String parameterName;
	private File file;

	public FormFile(String parameterName, File file) {
		this.parameterName = parameterName;
		this.file = file;
	}

	public String getParameterName() {
		return parameterName;
	}

	public File getFile() {
		return file;
	}
}
