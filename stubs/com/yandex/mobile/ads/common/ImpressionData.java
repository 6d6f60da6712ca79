// Stand-in for the ad SDK's impression report, which no registry here serves.
package com.yandex.mobile.ads.common;

public interface ImpressionData {
}
