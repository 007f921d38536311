#!/bin/bash
# Android part of the Maven build (run by maven-antrun in generate-sources, from the project dir).
# In:  target/aar/*.aar (main AARs), target/aar-test/*.aar (test AARs), src/main/{AndroidManifest.xml,res}
# Out: target/aar-main.jar and target/aar-test.jar (classes of the AARs, test-only ones apart), R.java for the app,
#      for com.daldevel.{cleanuilib,commonlib,clean} and for every AAR with resources, BuildConfig.java,
#      target/resources.ap_ (compiled resources) and Robolectric's com/android/tools/test_config.properties.
set -euo pipefail
FLAVOR="${1:-cleanMasterBY}"
T=target GEN=target/generated-sources/android
rm -rf "$GEN" "$T/aar-x"; mkdir -p "$GEN/com/daldevel/commonlib" "$T/aar-x/main" "$T/aar-x/test" "$T/test-classes/com/android/tools"

res=(-S src/main/res)
pkgs=(com.daldevel.cleanuilib com.daldevel.commonlib com.daldevel.clean)
for aar in "$T"/aar/*.aar; do
  d="$T/aar-x/$(basename "$aar" .aar)"
  unzip -q -o "$aar" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$T/aar-x/main"; done
  if [ -d "$d/res" ]; then   # merge its resources; aapt (v1) does not know the aapt2 short form <id name="x"/>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then   # its code reads R of its own package
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aar-test/*.aar; do   # AARs only the tests use (androidx.test:monitor, ...)
  [ -e "$T/aar/$(basename "$aar")" ] && continue
  unzip -p "$aar" classes.jar > "$T/aar-x/t.jar"
  unzip -q -o "$T/aar-x/t.jar" -d "$T/aar-x/test"
done
# kotlinc (inside kotlin-maven-plugin) fails to see nested classes when they sit in target/classes: give it jars
jar cf "$T/aar-main.jar" -C "$T/aar-x/main" .
rm -f "$T"/aar-x/test/META-INF/*.kotlin_module   # Kotlin 2 module files crash the 1.7 compiler
jar cf "$T/aar-test.jar" -C "$T/aar-x/test" .

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)"

cat > "$GEN/com/daldevel/commonlib/BuildConfig.java" <<JAVA
package com.daldevel.commonlib;
public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.daldevel.newclean";
  public static final String FLAVOR = "$FLAVOR";
}
JAVA

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.daldevel.newclean
PROPS
