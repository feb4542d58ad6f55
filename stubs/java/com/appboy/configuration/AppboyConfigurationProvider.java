// Stand-in for the Braze/Appboy SDK's configuration type (not on Maven Central): the app only
// passes it through; holds no configuration.
package com.appboy.configuration;

public class AppboyConfigurationProvider {
}
