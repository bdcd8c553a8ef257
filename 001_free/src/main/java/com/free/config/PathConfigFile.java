/*
 * Keeps program paths by name in a properties file: the constructor loads it once, getExecPath
 * reads that copy, and each setExecPath rewrites the whole file so later instances see the saved
 * path.
 */
package com.free.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 在配置文件(name=path)中保存applet所启动程序的路径
 */
public class PathConfigFile {
	private File config_file;
	private Properties paths = new Properties();

	// configfilepath为空时使用用户目录下的默认文件
	public PathConfigFile(String configfilepath) throws IOException {
		config_file = configfilepath.equals("")
				? new File(System.getProperty("user.home"), ".pathconfig.properties")
				: new File(configfilepath);
		// A missing file is not an error; the map starts empty and the first setExecPath creates
		// the file.
		if (config_file.exists()) {
			try (InputStream in = new FileInputStream(config_file)) {
				paths.load(in);
			}
		}
	}

	// 未保存时返回null
	public String getExecPath(String name) {
		return paths.getProperty(name);
	}

	// 立即写入配置文件
	public void setExecPath(String name, String path) throws IOException {
		paths.setProperty(name, path);
		try (OutputStream out = new FileOutputStream(config_file)) {
			paths.store(out, null);
		}
	}

	public static boolean isPathValid(String path) {
		// A directory gives false, as does a path that does not exist.
		return new File(path).isFile();
	}
}
