#!/bin/sh
# Makes a self-signed server key store and a client trust store for the stand-in servers.
# Run by Maven (exec-maven-plugin, generate-test-resources); nothing binary is committed.
set -e
dir="$1"
[ -f "$dir/trust.jks" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/server.jks" "$dir/server.crt"
keytool -genkeypair -noprompt -alias onemap -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.onemap.sg" -ext "SAN=dns:www.onemap.sg,dns:e1.onemap.sg,dns:onemap.sg,dns:localhost,ip:127.0.0.1" \
  -storetype JKS -keystore "$dir/server.jks" -storepass changeit -keypass changeit >>"$dir/keytool.log" 2>&1
keytool -exportcert -alias onemap -keystore "$dir/server.jks" -storepass changeit -rfc -file "$dir/server.crt" >>"$dir/keytool.log" 2>&1
keytool -importcert -noprompt -alias onemap -file "$dir/server.crt" \
  -storetype JKS -keystore "$dir/trust.jks" -storepass changeit >>"$dir/keytool.log" 2>&1
