#!/bin/bash
# Puts the AARs' classes on the class path and makes R and target/app.apk with Debian's aapt.
cd target && mkdir -p gen
C=../node_modules/@capacitor/android/capacitor/src/main
S=(-S $C/res) P=
for a in dependency/test/*.aar; do unzip -qo $a classes.jar -d ${a%.aar} && unzip -qo ${a%.aar}/classes.jar -d test-classes; done
for a in dependency/{compile,runtime}/*.aar; do
  d=${a%.aar}
  unzip -qo $a -d $d && unzip -qo $d/classes.jar -d classes
  P=$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)
  [ -d $d/res ] && S+=(-S $d/res)
  sed -i 's/<id name=/<item type="id" name=/' $d/res/values/values.xml 2>/dev/null
done
aapt package -f -m -J gen --custom-package com.getcapacitor.android --extra-packages ${P#:} --auto-add-overlay \
  -M ../src/main/AndroidManifest.xml "${S[@]}" -A $C/assets -A ../src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -F app.apk
