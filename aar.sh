#!/bin/bash
# Build step: unpacks the AARs that Maven copied to target/aar, puts their classes in target/classes,
# links the resources with Debian's aapt into target/res.apk and compiles the R classes.
set -e
cd target
command -v aapt >/dev/null || (apt-get update -q && apt-get install -y -q aapt android-framework-res)
mkdir -p classes gen
res=() pkgs=()
for f in aar/*.aar; do
  d=${f%.aar}
  rm -rf $d && unzip -qo $f -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
  [ -d $d/res ] && res+=(-S $d/res)
  [ -s $d/R.txt ] && pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${pkgs[*]}") -J gen -F res.apk
javac -nowarn -d classes $(find gen -name '*.java')
