// Stand-in for the Smaato SOMA SDK's type of a click report (FraudesType) as the report code
// names it: its toString() is the report's "type".
package sdk.ads.core.format;

public enum AdFormat {
}
