// Stand-in for the TUTK IOTC camera SDK (a device that can't be had here): the PTZ control message.
package com.tutk.IOTC;

public class AVIOCTRLDEFs {
	public static class SMsgAVIoctrlPtzCmd {
		// 六个字段之后是两个保留的 0 字节
		public static byte[] parseContent(byte control, byte speed, byte point, byte limit, byte aux, byte channel) {
			return new byte[] { control, speed, point, limit, aux, channel, 0, 0 };
		}
	}
}
