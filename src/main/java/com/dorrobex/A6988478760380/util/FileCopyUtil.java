package com.dorrobex.A6988478760380.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileCopyUtil {

	/** 读出整个文件 */
	public static byte[] copyToByteArray(File file) throws IOException {
		return Files.readAllBytes(file.toPath());
	}
}
