#!/usr/bin/env python3
# Stand-in for the device's shell (sh, su): runs the app's file commands (ls -la, cat, cp -r, rm -R,
# mv, mkdir, touch, chmod, mount -o remount, cat /proc/mounts, id, echo) inside the folder named by
# DEVICE_ROOT, prints listings in the Android toolbox format the app parses, and keeps its own
# mount table next to that folder. Paths outside DEVICE_ROOT are refused, so no host path is ever
# changed. Commands are read one per line from standard input, as a shell would.
import grp, os, pwd, shlex, shutil, stat, sys, tempfile, time

ROOT = os.path.realpath(os.environ.get('DEVICE_ROOT') or os.path.join(tempfile.gettempdir(), 'device-root'))
MOUNTS = ROOT + '.mounts'
os.makedirs(ROOT, exist_ok=True)


def out(text):
    sys.stdout.write(text + '\n')
    sys.stdout.flush()


def err(text):
    sys.stderr.write(text + '\n')
    sys.stderr.flush()


def mounts():
    if not os.path.exists(MOUNTS):
        with open(MOUNTS, 'w') as f:
            f.write('rootfs / rootfs ro,relatime 0 0\n/dev/block/data %s ext4 rw,relatime 0 0\n'
                    '/dev/block/system %s/system ext4 ro,relatime 0 0\n' % (ROOT, ROOT))
    with open(MOUNTS) as f:
        return [l.split() for l in f if l.strip()]


def inside(path):
    real = os.path.realpath(path)
    if real != ROOT and not real.startswith(ROOT + os.sep):
        raise OSError('%s: Permission denied' % path)
    return path


def writable(path):
    inside(path)
    best = None
    for line in mounts():
        if os.path.realpath(path).startswith(line[1]) and (best is None or len(line[1]) > len(best[1])):
            best = line
    if best is not None and best[3].split(',')[0] == 'ro':
        raise OSError('%s: Read-only file system' % path)
    return path


def mode_string(st):
    m = st.st_mode
    kind = 'd' if stat.S_ISDIR(m) else 'l' if stat.S_ISLNK(m) else 'p' if stat.S_ISFIFO(m) else '-'
    bits = ''
    for who, (r, w, x, special, s_on, s_off) in enumerate([
            (stat.S_IRUSR, stat.S_IWUSR, stat.S_IXUSR, stat.S_ISUID, 's', 'S'),
            (stat.S_IRGRP, stat.S_IWGRP, stat.S_IXGRP, stat.S_ISGID, 's', 'S'),
            (stat.S_IROTH, stat.S_IWOTH, stat.S_IXOTH, stat.S_ISVTX, 't', 'T')]):
        bits += 'r' if m & r else '-'
        bits += 'w' if m & w else '-'
        if m & special:
            bits += s_on if m & x else s_off
        else:
            bits += 'x' if m & x else '-'
    return kind + bits


def name_of(ids, uid):
    try:
        return ids(uid)[0]
    except KeyError:
        return str(uid)


def ls_line(path, name):
    st = os.lstat(path)
    cols = [mode_string(st), name_of(pwd.getpwuid, st.st_uid), name_of(grp.getgrgid, st.st_gid)]
    if stat.S_ISREG(st.st_mode):
        cols.append(str(st.st_size))
    cols.append(time.strftime('%Y-%m-%d %H:%M', time.localtime(st.st_mtime)))
    line = ' '.join(cols) + ' ' + name
    if stat.S_ISLNK(st.st_mode):
        line += ' -> ' + os.readlink(path)
    return line


def run(args):
    cmd = args[0]
    if cmd == 'exit':
        sys.exit(0)
    elif cmd == 'echo':
        out(' '.join(args[1:]))
    elif cmd == 'id':
        out('uid=0(root) gid=0(root)')
    elif cmd == 'ls':
        paths = [a for a in args[1:] if not a.startswith('-')]
        for p in paths:
            inside(p)
            if '-d' in args or not os.path.isdir(p):
                out(ls_line(p, os.path.basename(p.rstrip('/')) or '/'))
            else:
                for n in sorted(os.listdir(p)):
                    out(ls_line(os.path.join(p, n), n))
    elif cmd == 'cat' and args[1:] == ['/proc/mounts']:
        for line in mounts():
            out(' '.join(line))
    elif cmd == 'cat' and len(args) == 4 and args[2] == '>':
        with open(inside(args[1]), 'rb') as src, open(writable(args[3]), 'wb') as dst:
            shutil.copyfileobj(src, dst)
    elif cmd == 'cp' and args[1] == '-r':
        src, dst = inside(args[2]), writable(args[3])
        if os.path.isdir(dst):
            dst = os.path.join(dst, os.path.basename(src.rstrip('/')))
        (shutil.copytree if os.path.isdir(src) else shutil.copy2)(src, dst)
    elif cmd == 'rm':
        p = writable(args[-1])
        shutil.rmtree(p) if os.path.isdir(p) and not os.path.islink(p) else os.remove(p)
    elif cmd == 'mv':
        os.rename(writable(args[1]), writable(args[2]))
    elif cmd == 'mkdir':
        os.mkdir(writable(args[1]))
    elif cmd == 'touch':
        p = writable(args[1])
        open(p, 'a').close()
        os.utime(p)
    elif cmd == 'chmod':
        os.chmod(writable(args[2]), int(args[1], 8))
    elif cmd == 'mount' and len(args) == 5 and args[1] == '-o' and args[2].startswith('remount,'):
        mode, mnt = args[2].split(',')[1], args[4]
        table = mounts()
        for line in table:
            if line[1] == mnt:
                line[3] = ','.join([mode] + line[3].split(',')[1:])
                break
        else:
            raise OSError('mount: %s not mounted' % mnt)
        with open(MOUNTS, 'w') as f:
            f.write(''.join(' '.join(line) + '\n' for line in table))
    else:
        raise OSError('%s: not found' % cmd)


for raw in sys.stdin:
    try:
        words = shlex.split(raw)
        if words:
            run(words)
    except SystemExit:
        raise
    except Exception as e:
        err(str(e) if isinstance(e, OSError) and not e.filename else '%s: %s' % (words[0], e.strerror or e))
