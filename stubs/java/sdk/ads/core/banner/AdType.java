// Stand-in for the Smaato SOMA SDK's AdType as the report code reads it: ordinal 2 is rich media.
package sdk.ads.core.banner;

public enum AdType {
    IMAGE,
    TEXT,
    RICHMEDIA
}
