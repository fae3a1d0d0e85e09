#!/bin/bash
# Run by the pom in generate-sources: puts the classes of every unpacked AAR on the class path
# (target/classes), runs Debian's aapt once over src/main/res and each AAR's res/ to make R.java
# for the app and each library, and the resource package that Robolectric reads.
set -e
t=target
gen=$t/generated-sources/r
mkdir -p $gen $t/classes $t/test-classes/com/android/tools
res=()
pkgs=()
for a in $t/aar/*.aar; do
    d=${a%.aar}
    rm -rf $d && mkdir -p $d && (cd $d && jar xf ../$(basename $a))
    for j in $d/classes.jar $d/libs/*.jar; do
        [ -f "$j" ] && (cd $t/classes && jar xf "../../$j" && rm -rf META-INF)
    done
    [ -d $d/res ] && res+=(-S $d/res)
    pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $t/resources.ap_ \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.zalmeza.meetandeat
EOF
