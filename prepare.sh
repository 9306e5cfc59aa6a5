#!/usr/bin/env bash
# Build step (Maven's generate-sources): fetches the Android libraries that libs.txt lists
# (a group, then its artifact:version[:aar] entries, a line each group),
# unpacks their classes into target/classes and their resources under target/aar, then makes R
# and target/resources.ap_ with Debian's aapt from the app's and the libraries' resources.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/classes $T/aar $T/gen
if [ ! -f $T/libs.done ]; then
  {
    echo '<project xmlns="http://maven.apache.org/POM/4.0.0"><modelVersion>4.0.0</modelVersion>'
    echo '<groupId>local</groupId><artifactId>libs</artifactId><version>1</version><dependencies>'
    while read -r g artifacts; do
      for x in $artifacts; do
        IFS=: read -r a v t <<< "$x"
        echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>${t:-jar}</type>"
        echo '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>'
      done
    done < libs.txt
    echo '</dependencies></project>'
  } > $T/libs-pom.xml
  mvn -q -f $T/libs-pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.8.1:copy-dependencies -DoutputDirectory=libs
  skip=(-x 'module-info.class' 'META-INF/versions/*' 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/MANIFEST.MF')
  for f in $T/libs/*.jar; do unzip -qo "$f" -d $T/classes "${skip[@]}"; done
  for f in $T/libs/*.aar; do
    d=$T/aar/$(basename "$f" .aar)
    mkdir -p "$d"
    unzip -qo "$f" -d "$d" 'classes.jar' 'libs/*' 'res/*' AndroidManifest.xml || true
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes "${skip[@]}"; done
  done
  # Debian's aapt (API 29) rejects parts of the libraries' res: rewrite those before linking.
  find $T/aar -type d -regex '.*/res/[a-z-]*-v3[0-9]' -prune -exec rm -rf {} +
  find $T/aar/*/res -name '*.xml' -print0 | xargs -0 perl -0pi -e '
    BEGIN { local $/; open my $f, "<", (glob "'$T'/aar/material-*/res/values/values.xml")[0];
            my $v = <$f>; %m = $v =~ /<macro name="([^"]+)">([^<]*)<\/macro>/g;
            %p = map { $_ => 1 } $v =~ /<dimen name="([^"]+)">\d+%</g }
    s/\s*<macro name="[^"]+">[^<]*<\/macro>//g; s/\@macro\/(\w+)/$m{$1}/g;
    s/<id name=/<item type="id" name=/g;
    s/<dimen name="([^"]+)">(\d+%)<\/dimen>/<item type="fraction" name="$1">$2<\/item>/g;
    s/\@dimen\/(\w+)/$p{$1} ? "\@fraction\/$1" : "\@dimen\/$1"/ge;
    s/<attr name="android:lStar"\/>/<attr name="android_lStar" format="float"\/>/g;
    s/(<declare-styleable.*?<\/declare-styleable>)/$1 =~ s{<attr format="\w+" name="(android:\w+)"\/>}{<attr name="$1"\/>}gr/gse;
    s/"\@id\//"\@+id\//g'
  touch $T/libs.done
fi
# R and resources.ap_ are made again only when the resources, the manifest or the libraries changed.
if [ -f $T/resources.ap_ ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/libs.done -newer $T/resources.ap_)" ]; then
  exit 0
fi
S=(); P=manga.anime.toon:com.ixnonor.crafts.camera
for d in $T/aar/*/res; do
  S+=(-S "$d"); P+=:$(grep -o 'package="[^"]*"' "${d%res}AndroidManifest.xml" | cut -d'"' -f2)
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$P" -J $T/gen -F $T/resources.ap_
javac -nowarn -d $T/classes $(find $T/gen -name R.java)
