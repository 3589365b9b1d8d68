// Stand-in for the pelvador streaming SDK: what the service knows of one webinar (live room or playback).
package com.pelvador.business.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WebinarInfo {
    public String webinar_id;
    public String join_id;
    public String session_id;
    /** 1 while live. */
    public int status;
    public int is_publish_vr;
    public String rtmp_video;
    /** Playback address. */
    public String video;
    public Definition SD = new Definition();
    public Definition HD = new Definition();
    public Definition UHD = new Definition();
    public Definition A = new Definition();
    public Definition HLS_SD = new Definition();
    public Definition HLS_HD = new Definition();
    public List<HlsStream> hlsStreams = new ArrayList<>();
    public List<String> filters = new ArrayList<>();
    public DataReport data_report = new DataReport();
    /** Play lines by protocol ("rtmp_url", "mp4_domainname", "hls_domainname"); "{definition}" is filled in. */
    public HashMap<String, List<String>> lines = new HashMap<>();

    public static class Definition {
        public int valid;
        public String value;
    }

    public static class HlsStream {
        public String src;
    }

    public static class DataReport {
        public String topic;
        public String vfid;
        public String vid;
        public String vtype;
        public String guid;
    }
}
