// Stand-in for the pelvador UI library: the broadcast and watch settings handed to its screens.
package com.pelvador.uilibs;

import java.io.Serializable;

public class Param implements Serializable {
    public String broId;
    public String broToken;
    public int pixel_type;
    public int videoBitrate;
    public int videoFrameRate;
    public String watchId;
    public String key;
    public int bufferSecond;
}
