// Stand-in for the TUTK IOTC camera SDK (a device that can't be had here): the PTZ control message.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
	public static final int IOTYPE_USER_IPCAM_PTZ_COMMAND = 0x1001;
	public static final int AVIOCTRL_PTZ_UP = 1;
	public static final int AVIOCTRL_PTZ_DOWN = 2;
	public static final int AVIOCTRL_PTZ_LEFT = 3;
	public static final int AVIOCTRL_PTZ_RIGHT = 6;

	public static class SMsgAVIoctrlPtzCmd {
		// 六个字段之后是两个保留的 0 字节
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}
}
