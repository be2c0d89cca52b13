package com.brariria.imjczvat.util;

import java.io.File;

/**
 * 下载信息类
 */
public class DownloadInfo
{
	/**
	 * Fields stay null and false until the setters are called.
	 */
	public DownloadInfo()
	{
	}
	
	/**
	 * 普通下载
	 * 
	 * @param url url
	 * @param filePathName 保存文件路径和名字
	 */
	public DownloadInfo(String url, String filePathName)
	{
		this(url,filePathName,false);
	}
	
	/**
	 * 普通下载
	 * 
	 * @param url url
	 * @param filePath 要保存文件的路径
	 * @param fileName 文件名字
	 */
	public DownloadInfo(String url, String filePath, String fileName)
	{
		// Example: "/sdcard/dl" and "a.apk" give "/sdcard/dl/a.apk".
		this(url,filePath + File.separator + fileName,false);
	}

	/**
	 * 带断点续传功能的下载
	 * 
	 * @param url url
	 * @param filePath 要保存文件的路径
	 * @param fileName 文件名字
	 * @param useBPCTDownload 是否需要断点续传功能
	 */
	public DownloadInfo(String url, String filePath, String fileName,boolean useBPCTDownload)
	{
		this(url,filePath + File.separator + fileName,useBPCTDownload);
	}
	
	/**
	 * 
	 * @param url url
	 * @param filePathName 保存文件路径和名字
	 * @param useBPCTDownload 是否需要断点续传功能
	 */
	public DownloadInfo(String url, String filePathName,boolean useBPCTDownload)
	{
		// The download writes "pathName.tmp" and, with resume on, "pathName.info" next to this
		// final path.
		this.url = url;
		this.pathName = filePathName;
		this.useBPCTDownload = useBPCTDownload;
	}
	

	private String url;
	private String pathName;
	private boolean useBPCTDownload;

	public String getPathName()
	{
		return pathName;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isUseBPCTDownload()
	{
		return useBPCTDownload;
	}

	public void setPathName(String pathName)
	{
		this.pathName = pathName;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public void setUseBPCTDownload(boolean useBPCTDownload)
	{
		this.useBPCTDownload = useBPCTDownload;
	}


}
