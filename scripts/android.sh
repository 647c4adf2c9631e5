#!/usr/bin/env bash
# Build steps Maven has no plugin for here.
#   android.sh resources   BASEDIR TARGET: unpack the AARs, put their classes on the class path,
#                                          make R.java (app and libraries) and resources.ap_ with aapt
#   android.sh test-config BASEDIR TARGET: the stand-in server's certificate and the properties
#                                          that tell Robolectric where the resources are
set -euo pipefail
mode=$1 base=$2 target=$3
cd "$base"
case "$mode" in
resources)
  mkdir -p "$target/classes" "$target/generated-sources/r"
  res=() pkgs=()
  for aar in "$target"/aars/*.aar; do
    dir="${aar%.aar}"
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
      if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes" -x "META-INF/*" || [ $? = 11 ]; fi
    fi
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -d "$dir/res" ] && [ -n "$pkg" ] && pkgs+=("$pkg")
  done
  extra=$(IFS=:; echo "${pkgs[*]}")
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"
  ;;
test-config)
  ks="$target/stub-server.jks"
  if [ ! -f "$ks" ]; then
    san=$(grep -o '[a-z.-]*\.example' stubs/hosts | sort -u | sed 's/^/dns:/' | paste -sd, -)
    keytool -genkeypair -keystore "$ks" -storepass changeit -keypass changeit -alias stub -keyalg RSA \
      -keysize 2048 -validity 3650 -dname CN=stub-server -ext "SAN=$san,ip:127.0.0.1" >/dev/null 2>&1
  fi
  mkdir -p "$target/test-classes/com/android/tools"
  cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
PROPS
  ;;
esac
