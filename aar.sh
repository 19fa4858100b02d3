#!/bin/sh
# Run by Maven: AAR jars into target/classes; resources made fit for aapt 1, linked into target/app.apk; R.
set -e
T=target A=target/aar C=target/classes R=target/res F=/usr/share/android-framework-res/framework-res.apk
rm -rf $A $T/r $R && mkdir -p $A $C $T/r && cp -r src/main/res $R && cp src/main/AndroidManifest.xml $T
for f in $T/dependency/*.aar; do
  d=$A/$(basename $f .aar)
  unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $C; done
  [ ! -d $d/res ] || S="$S -S $d/res"
  [ ! -s $d/R.txt ] || P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf $R/*-v3[0-9] $A/*/res/*-v3[0-9]
for m in $A/*/res/values/values.xml; do
  grep -q '<macro ' $m || continue
  sed -n 's|.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*|s~@macro/\1\\b~\2~g|p' $m >$T/m.sed
  find ${m%/values/*} -name '*.xml' | xargs sed -i -f $T/m.sed -e '/<macro /d'
done
find $R $A/*/res -path '*/values*' -name '*.xml' | xargs sed -i -e 's/<id name=/<item type="id" name=/g' \
  -e 's/<dimen name=\("[^"]*"\)>\([0-9.]*%\)<\/dimen>/<item name=\1 type="dimen" format="fraction">\2<\/item>/' \
  -e 's/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/' \
  -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
find $R $A/*/res -name '*.xml' ! -path '*/values*' | xargs sed -i -e 's/"@id\//"@+id\//g'
aapt d resources $F | sed -n 's/.*android:attr\/\([^:]*\):.*/\1/p' >$T/fw
U=$(grep -rhoE --include=*.xml '\sandroid:\w+=' $T/AndroidManifest.xml $R $A/*/res | sed 's/.*://;s/=//' |
  sort -u | grep -vxFf $T/fw | paste -sd'|')
[ -z "$U" ] || grep -rlE --include=*.xml "\sandroid:($U)=" $T/AndroidManifest.xml $R $A/*/res |
  xargs sed -i -E "s/\s+android:($U)=\"[^\"]*\"//g"
aapt package -f -m --auto-add-overlay -M $T/AndroidManifest.xml -S $R $S -I $F -J $T/r --extra-packages ${P#:} -F $T/app.apk
javac -nowarn -d $C $(find $T/r -name R.java)
