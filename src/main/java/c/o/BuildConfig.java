package c.o;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "c.o";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "IKD";
    public static final boolean NM_DEVELOPMENT_LOG = false;
    public static final String NM_SDK_NAME = "SDKIKD";
    public static final int NM_SDK_VERSION_CODE = 35;
    public static final String NM_SDK_VERSION_NAME = "3.7.6.1";
    public static final String HOST_FOR_STRATEGY = "f/Us0h040h6en+e2zrnfiHrVExpdvs8GWbE0SHNMf0sISxOvi2OUIXmTpxv6/9ceqCDEYSfo+TXIAn4+ZeBMGg==";
    public static final String HOST_FOR_SMALL = "NrzppqFhICce+xB5nO5WTBLi1Wdxt+a0khGYX7JfjrlkljrrYGOnPwRY8jiyqLbz";
    public static final String HOST_FOR_ANALYSIS = "hMiIuIQAlnZsiIu//d6s34jyNW/EoRxymYYZZ7F7agzFgYXsvNJCRx8x5PAHtd9p1F9lwHAUlFrXCIzZGS9R0g==";
    public static final String HOST_FOR_ADX = "0mspai/dCG4M5FwfR1CQHlZfBWtF/bVKL1cKTAV5NPOJa3VxSVYkTxyFKLY+tYZu";
    public static final int NM_STRATEGY = 1;
}
