#!/usr/bin/env bash
# Starts the stand-in for the support servers (stubs/server/SupportServer.java) in the background
# on https://service.example (port 443 of the loopback address, as stubs/hosts names it), with a
# certificate for service.example made here on first use, and waits until it answers.
# The app's JVM trusts target/stubserver/truststore.p12 (see surefire's argLine in pom.xml).
set -euo pipefail
cd "$(dirname "$0")/.."
run=target/stubserver
mkdir -p "$run"
if [ ! -f "$run/truststore.p12" ]; then
  rm -f "$run/keystore.p12" "$run/service.crt"
  keytool -genkeypair -alias service -keyalg RSA -keysize 2048 -validity 365 -dname CN=service.example \
    -ext SAN=dns:service.example -keystore "$run/keystore.p12" -storetype PKCS12 -storepass changeit
  keytool -exportcert -rfc -alias service -keystore "$run/keystore.p12" -storepass changeit -file "$run/service.crt"
  keytool -importcert -noprompt -alias service -file "$run/service.crt" -keystore "$run/truststore.p12.tmp" \
    -storetype PKCS12 -storepass changeit
  mv "$run/truststore.p12.tmp" "$run/truststore.p12"
fi
answers() {
  curl -sf -o /dev/null --cacert "$run/service.crt" --resolve "service.example:443:$(awk '/service.example/ {print $1; exit}' stubs/hosts)" \
    https://service.example/upsdinf/jsp/MDMappingNew.html
}
if answers; then
  echo "support server stand-in already running"
  exit 0
fi
nohup java stubs/server/SupportServer.java "$run" > "$run/server.log" 2>&1 &
for _ in $(seq 1 60); do
  if answers; then
    echo "support server stand-in running on https://service.example"
    exit 0
  fi
  sleep 1
done
cat "$run/server.log" >&2
exit 1
