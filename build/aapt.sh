#!/usr/bin/env bash
# Makes com.sz12308.R and target/resources.ap_ with Debian's aapt, unpacks the Android
# libraries that Maven can only copy (an AAR and an apklib), and writes Robolectric's
# test_config.properties for its binary resource mode.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
mkdir -p $t/generated-sources/r $t/libs $t/test-classes/com/android/tools
unzip -p $t/deps/monitor.aar classes.jar > $t/libs/monitor.jar
rm -rf $t/libs/pulltorefresh
unzip -q $t/deps/library.apklib -d $t/libs/pulltorefresh
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m -J $t/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res -S $t/libs/pulltorefresh/res --auto-add-overlay \
  --extra-packages com.handmark.pulltorefresh.library "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$base/$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.sz12308
PROPS
