// Stand-in for AppLovin SDK settings (the project uses the defaults).
package com.applovin.sdk;

public class AppLovinSdkSettings {
}
