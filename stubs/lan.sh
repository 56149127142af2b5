#!/usr/bin/env bash
# Stand-in for the LAN the app runs in (shared/PLAN.md): a network namespace of its own with a veth pair
# (10.77.0.1/24 on v0, multicast routed to v0), a real media server (minidlna) serving a media folder and a real
# renderer (gmediarender, fake sinks) on v0. It runs the given command with the test JVMs inside the namespace,
# so no UPnP traffic leaves it, then stops both by their pid files and deletes the namespace.
#
#   bash stubs/lan.sh [-m MEDIA_DIR] COMMAND...      e.g.  bash stubs/lan.sh mvn -B -q test
#
# MEDIA_DIR is the folder minidlna serves; without it a new folder with 12 short WAV files ("Track 01".."Track 12")
# is made. Maven itself stays outside (it needs the registry): MYMEDIA_LAN_NETNS names the namespace, and the pom's
# "lan" profile then starts surefire's JVM through stubs/lan/bin/java, which runs java inside it.
# Needs root (ip netns), minidlna, gmediarender and gstreamer1.0-plugins-good.
set -euo pipefail

MEDIA_DIR=""
if [[ ${1:-} == -m ]]; then MEDIA_DIR=$(realpath "$2"); shift 2; fi
(($#)) || { echo "usage: bash stubs/lan.sh [-m MEDIA_DIR] COMMAND..." >&2; exit 2; }

NS="mymedia-lan-$$-$RANDOM"        # unique per run: several developers run tests at once
TMP=$(mktemp -d /tmp/mymedia-lan.XXXXXX)
IP=10.77.0.1

in_ns() { ip netns exec "$NS" "$@"; }

cleanup() {
	for pid_file in "$TMP/minidlna.pid" "$TMP/gmediarender.pid"; do
		[[ -s $pid_file ]] && kill "$(cat "$pid_file")" 2>/dev/null || true
	done
	sleep 1
	ip netns delete "$NS" 2>/dev/null || true
	rm -rf "/etc/netns/$NS"
	rm -rf "$TMP"
}
trap cleanup EXIT

# A WAV file of silence: 8 kHz, mono, 8 bit, $2 seconds.
make_wav() {
	local n=$((8000 * $2))
	le32() { printf "\\x$(printf %02x $(($1 & 255)))\\x$(printf %02x $(($1 >> 8 & 255)))\\x$(printf %02x $(($1 >> 16 & 255)))\\x$(printf %02x $(($1 >> 24 & 255)))"; }
	{
		printf 'RIFF'; le32 $((36 + n)); printf 'WAVEfmt '; le32 16
		printf '\x01\x00\x01\x00'; le32 8000; le32 8000; printf '\x01\x00\x08\x00'
		printf 'data'; le32 $n
		head -c "$n" /dev/zero | tr '\0' '\200'
	} >"$1"
}

if [[ -z $MEDIA_DIR ]]; then
	MEDIA_DIR="$TMP/media"
	mkdir -p "$MEDIA_DIR"
	for i in $(seq -w 1 12); do make_wav "$MEDIA_DIR/Track $i.wav" 30; done
fi

ip netns add "$NS"
# Inside the namespace the relay portal's host name is this machine (the portal stand-in, stubs/host/host/relay).
mkdir -p "/etc/netns/$NS"
printf '127.0.0.1 localhost\n127.0.0.1 relay-portal.example\n' >"/etc/netns/$NS/hosts"
in_ns sh -c "ip link set lo up; ip link add v0 type veth peer name v1; ip addr add $IP/24 dev v0;
	ip link set v1 up; ip link set v0 up; ip route add 224.0.0.0/4 dev v0"

cat >"$TMP/minidlna.conf" <<EOF
network_interface=v0
port=8200
media_dir=$MEDIA_DIR
db_dir=$TMP/db
log_dir=$TMP
friendly_name=MyMedia LAN Server
uuid=b3f0c7a2-5d1e-4c8f-9a6b-2e7d4c1f0a33
inotify=no
notify_interval=30
EOF
in_ns minidlnad -f "$TMP/minidlna.conf" -P "$TMP/minidlna.pid"
in_ns gmediarender -d -I v0 -p 49494 -f "MyMedia LAN Renderer" -P "$TMP/gmediarender.pid" \
	--gstout-audiopipe "audioconvert ! fakesink sync=true" --gstout-videosink=fakesink --logfile "$TMP/gmediarender.log"

# Both answer HTTP once up; minidlna's library is complete when its scan is finished.
for _ in $(seq 100); do
	if in_ns curl -sf -o /dev/null "http://$IP:49494/description.xml" && grep -q "Finished parsing playlists" "$TMP/minidlna.log" 2>/dev/null; then
		break
	fi
	sleep 0.2
done

export MYMEDIA_LAN_NETNS="$NS" MYMEDIA_LAN_MEDIA="$MEDIA_DIR"
status=0
"$@" || status=$?
exit $status
