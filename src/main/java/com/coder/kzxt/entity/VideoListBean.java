/*
 * Describes one video in a list: its id, name, source, link, size and length, plus the course's
 * id, name and logo picture. Every getter returns "" instead of null, so callers can show or
 * compare values without null checks. Size and length are kept as unparsed strings.
 */
package com.coder.kzxt.entity;

import java.io.Serializable;

/**
 * No explicit serialVersionUID, so Java derives one from the class's shape, and adding or changing
 * members changes it.
 */
public class VideoListBean implements Serializable {
	
	private String videoId; // 视频id
	private String servicePic; // 课程logo图片
	private String serviceId; // 课程id
	private String videoName; // 视频名称
	private String videoSource; // 视频的来源
	private String videoUri; // 视频链接
	private String videoSize; // 视频大小
	private String videoLength; // 视频长度
	private String serviceName; // 课程名称

	/**
	 * Most accessors keep the field's lower-case start (getvideoId), while the serviceName ones
	 * are capitalised; callers must use these exact names.
	 */
	public String getvideoId() {
		return videoId == null ? "" : videoId;
	}

	public void setvideoId(String videoId) {
		this.videoId = videoId;
	}

	public String getservicePic() {
		return servicePic == null ? "" : servicePic;
	}

	public void setservicePic(String servicePic) {
		this.servicePic = servicePic;
	}

	public String getserviceId() {
		return serviceId == null ? "" : serviceId;
	}

	public void setserviceId(String serviceId) {
		this.serviceId = serviceId;
	}
	
	public String getvideoName() {
		return videoName == null ? "" : videoName;
	}

	public void setvideoName(String videoName) {
		this.videoName = videoName;
	}
	
	public String getvideoSource() {
		return videoSource == null ? "" : videoSource;
	}

	public void setvideoSource(String videoSource) {
		this.videoSource = videoSource;
	}
	
	public String getvideoUri() {
		return videoUri == null ? "" : videoUri;
	}

	public void setvideoUri(String videoUri) {
		this.videoUri = videoUri;
	}
	
	public String getvideoSize() {
		return videoSize == null ? "" : videoSize;
	}

	public void setvideoSize(String videoSize) {
		this.videoSize = videoSize;
	}
	
	public String getvideoLength() {
		return videoLength == null ? "" : videoLength;
	}

	public void setvideoLength(String videoLength) {
		this.videoLength = videoLength;
	}
	
	public String getServiceName() {
		return serviceName == null ? "" : serviceName;
	}

	public void setServiceName(String serviceName) {
		this.serviceName = serviceName;
	}
}
