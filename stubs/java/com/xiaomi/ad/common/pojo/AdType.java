// Part of the MiMo ad SDK stand-in (see AdWorkerFactory): the ad kinds AdView asks for.
package com.xiaomi.ad.common.pojo;

public enum AdType {
	AD_BANNER, AD_SPLASH, AD_INTERSTITIAL, AD_FLOAT_AD, AD_STIMULATE_DOWNLOAD
}
