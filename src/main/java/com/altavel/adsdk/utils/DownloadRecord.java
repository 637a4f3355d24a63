/*
 * Plain data holder for one download task. Every field is public, and all but delTimes also have a
 * trivial getter and setter, so callers may use either form. Only appName and delTimes have
 * initial values ("" and 0); the other string fields start as null. toString prints every field in
 * declaration order.
 */
package com.altavel.adsdk.utils;

/**
 * 描述：下载任务记录的实体类
 */

public class DownloadRecord {
	public long recordId;// 记录ID
	public String url;// 广告的下载地址
	public String pkgName;// 广告的包名
	public String filePath;// 文件存储的路径
	public String cname;// 渠道
	public String iaction;
	/**
	 * Has no getter or setter, so callers read and change it through the public field; toString
	 * still prints it.
	 */
	public int delTimes = 0;// 删除次数
	public String downSucc;// 下载成功时间点
	public String installSucc;// 安装成功时间点
	public String appActive;// 激活时间点
	/**
	 * Starts as an empty string rather than null, so toString shows an empty quoted name until it
	 * is set.
	 */
	public String appName = "";
	public String appIcon;
	public int sin;
	public int rpt;
	public String apkMd5;// apk的md5
	public int dayOfYear; // 记录文件下载当天的日期

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppIcon() {
		return appIcon;
	}

	public void setAppIcon(String appIcon) {
		this.appIcon = appIcon;
	}

	public String getApkMd5() {
		return apkMd5;
	}

	public void setApkMd5(String apkMd5) {
		this.apkMd5 = apkMd5;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPkgName() {
		return pkgName;
	}

	public void setPkgName(String pkgName) {
		this.pkgName = pkgName;
	}

	public long getRecordId() {
		return recordId;
	}

	public void setRecordId(long recordId) {
		this.recordId = recordId;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getIaction() {
		return iaction;
	}

	public void setIaction(String iaction) {
		this.iaction = iaction;
	}

	public String getDownSucc() {
		return downSucc;
	}

	public void setDownSucc(String downSucc) {
		this.downSucc = downSucc;
	}

	public String getInstallSucc() {
		return installSucc;
	}

	public void setInstallSucc(String installSucc) {
		this.installSucc = installSucc;
	}

	public String getAppActive() {
		return appActive;
	}

	public void setAppActive(String appActive) {
		this.appActive = appActive;
	}

	public int getSin() {
		return sin;
	}

	public void setSin(int sin) {
		this.sin = sin;
	}

	public int getRpt() {
		return rpt;
	}

	public void setRpt(int rpt) {
		this.rpt = rpt;
	}

	public int getDayOfYear() {
		return dayOfYear;
	}

	public void setDayOfYear(int dayOfYear) {
		this.dayOfYear = dayOfYear;
	}

	@Override
	public String toString() {
		// Labels are the field names in lower case, with id for recordId. String fields are
		// single-quoted and numbers are not, so a null string prints as 'null'.
		return "Record{" +
				"id=" + recordId +
				", url='" + url + '\'' +
				", pkgName='" + pkgName + '\'' +
				", filePath='" + filePath + '\'' +
				", cname='" + cname + '\'' +
				", iaction='" + iaction + '\'' +
				", delTimes=" + delTimes +
				", downsucc='" + downSucc + '\'' +
				", installsucc='" + installSucc + '\'' +
				", appactive='" + appActive + '\'' +
				", appname='" + appName + '\'' +
				", appicon='" + appIcon + '\'' +
				", sin=" + sin +
				", rpt=" + rpt +
				", apkmd5='" + apkMd5 + '\'' +
				", dayofyear=" + dayOfYear +
				'}';
	}
}
