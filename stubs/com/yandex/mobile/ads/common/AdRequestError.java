// Stand-in for the ad SDK's load error, which no registry here serves; the stand-in ads never fail.
package com.yandex.mobile.ads.common;

public class AdRequestError {
}
